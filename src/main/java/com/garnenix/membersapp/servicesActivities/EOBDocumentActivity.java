/*
 * Displays one EOB document, which arrives as a Base64 string on the User singleton's beneficiary,
 * and lets the user share it, download it or view it full screen. onCreate sets a custom action
 * bar, opens the progress dialog and starts PdfAsyncTask. Its background step decodes the string
 * into a PDF in the cache directory, and its UI step loads that file into PDFView and closes the
 * dialog. Sharing copies the cache file into the external cache and sends it through a chooser;
 * the copy is deleted when onActivityResult reports back under EOB_SHARE_RESULT_CODE. Downloading
 * decodes the string again into the public Downloads folder, and onDestroy removes the cache PDF.
 */
package com.garnenix.membersapp.servicesActivities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CustomTypefaceSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class EOBDocumentActivity extends MMMActivity implements SpinnerDialog, View.OnClickListener{

    private ImageView imgExitFullscreen;
    private RelativeLayout secondaryActionBar;
    /**
     * Request code for the share chooser; onActivityResult matches it to delete the exported copy.
     */
    private static final int EOB_SHARE_RESULT_CODE = 9999;

    /**
     * Base64 text of the PDF, read once in onCreate and decoded by both loadPdf and downloadFile.
     */
    private String docContent;
    private ProgressDialog progress;
    private PDFView pdfView;
    private String pdfName;
    /**
     * The cache copy written by loadPdf. Sharing does nothing while it is null, and onDestroy
     * deletes it.
     */
    private File file;
    /**
     * Path of the external copy made for sharing. It is non-null only between sharePDF and the
     * matching onActivityResult.
     */
    private String expFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eob_document);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM alone replaces the standard title and home views with
        // eob_action_bar, whose title, back and fullscreen views are looked up next.
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.eob_action_bar);

        Typeface typefaceRegular = FontCache.getMonserratRegular(getApplicationContext());

        TextView tvTitle = findViewById(R.id.eob_actionbar_title);
        tvTitle.setTypeface(typefaceRegular);

        ImageView imgBack = findViewById(R.id.eob_actionbar_back);
        ImageView imgFullscreenMode = findViewById(R.id.eob_actionbar_fullscreen);
        ImageView imgShare = findViewById(R.id.eob_share);
        ImageView imgDownload = findViewById(R.id.eob_download);
        imgExitFullscreen = findViewById(R.id.eob_exit_fullscreen);
        secondaryActionBar = findViewById(R.id.eob_secondary_actionbar);

        imgBack.setOnClickListener(this);
        imgFullscreenMode.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgExitFullscreen.setOnClickListener(this);


        // The title is the activity's manifest label; getActivityLabel returns null if the
        // component lookup fails.
        tvTitle.setText(getActivityLabel());

        // async load document

        OnProgressShow();
        // docContent must be set before the task starts, because loadPdf reads it on the
        // background thread.
        docContent = User.getInstance().getBeneficiary().getEobDocBase64();
        new PdfAsyncTask().execute();


        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.EOBDetail, params);
    }

    /**
     * doInBackground does the decode and file write off the UI thread. onPostExecute then runs
     * updateUI on the UI thread once that work has returned.
     */
    private class PdfAsyncTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            loadPdf();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            updateUI();
        }
    }

    private void loadPdf() {
        try {
            // The file name is the current Date's toString plus ".pdf", placed in the app's cache
            // directory.
            String name = String.valueOf(new Date());
            name = name.concat(".pdf");
            name = getCacheDir()+ File.separator+name;

            pdfName = name;

            // Base64.DEFAULT tolerates line breaks in the input. Invalid Base64 throws
            // IllegalArgumentException, which the general Exception handler below catches.
            byte[] pdfAsBytes = Base64.decode(docContent, Base64.DEFAULT);
            file = new File(pdfName);
            // The false argument makes an existing file with the same name be overwritten rather
            // than appended to.
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();

        } catch (FileNotFoundException e) {
            Log.e("notfound", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateUI(){
        // Loads the file named by pdfName from page 0 with vertical swiping, then shows the view
        // and closes the dialog opened in onCreate.
        pdfView = findViewById(R.id.pdfView);
        pdfView.useBestQuality(true);
        pdfView.setSwipeVertical(true);
        pdfView.enableSwipe(true);
        pdfView.fromFile(new File(pdfName))
                .defaultPage(0)
                .load();
        pdfView.setVisibility(View.VISIBLE);
        OnProgressDismiss();
    }

    private String getActivityLabel() {
        try {
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = getComponentName();
            // Flags 0 requests no extra metadata. labelRes is the label resource id declared for
            // this activity in the manifest.
            ActivityInfo info = packageManager.getActivityInfo(componentName, 0);
            return getResources().getString(info.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("exception", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private void sharePDF() {

        // Nothing happens until loadPdf has assigned the cache file.
        if (file!=null){
            try {
                // The cache file is duplicated into the external cache directory, and the chooser
                // receives that copy's file URI.
                File temp = copyFileToExternal(file);

                Uri path = Uri.fromFile(temp);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                // EXTRA_EMAIL carries a single empty address entry.
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);

                // Remembered so onActivityResult can delete the exported copy once the chooser
                // returns.
                expFileName = temp.getPath();

                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.eob_share_title)), EOB_SHARE_RESULT_CODE);

            } catch (IOException e) {
                Log.e("exception", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private File copyFileToExternal(File srcFile) throws IOException {
        // The destination keeps the source's file name, so sharing the same document again
        // overwrites the earlier copy.
        File destFile = new File(getExternalCacheDir()+File.separator+srcFile.getName());

        FileChannel in = null;
        FileChannel out = null;

        // If the output stream cannot be opened, the input channel that was already opened is
        // closed before the exception is rethrown to sharePDF.
        try {
            in = new FileInputStream(srcFile).getChannel();
            out = new FileOutputStream(destFile).getChannel();
        } catch (FileNotFoundException e) {
            Log.e("notfound", e.getMessage());
            e.printStackTrace();
            if (in != null)
                in.close();
            throw e;
        }

        try {
            // Copies from position 0 for in.size() bytes. The finally block closes both channels
            // whether or not the transfer throws.
            in.transferTo(0, in.size(), out);
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }

        return destFile;
    }

    private void downloadFile() {
        try {
            // Unlike loadPdf, this writes to the shared Downloads directory, again naming the file
            // from the current Date.
            String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            String name = String.valueOf(new Date());
            name = name.concat(".pdf");
            name = downloadDir+File.separator+name;

            byte[] pdfAsBytes = Base64.decode(docContent, Base64.DEFAULT);
            File file = new File(name);
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();

            // Every path, success or failure, dismisses the dialog that onClick opened just before
            // calling this method.
            OnProgressDismiss();
            Toast.makeText(this, getString(R.string.eob_download_toast_text), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            Log.e("notfound", e.getMessage());
            e.printStackTrace();
            OnProgressDismiss();
            UIHelper.showGenericErrorMessage(this);
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            e.printStackTrace();
            OnProgressDismiss();
            UIHelper.showGenericErrorMessage(this);
        }
    }

    private void enterFullScreen(){
        // Hides both bars. onClick then shows the exit button, and exitFullScreen is reached only
        // from that button's click.
        getSupportActionBar().hide();
        secondaryActionBar.setVisibility(View.GONE);
    }

    private void exitFullScreen(){

        // The secondary bar returns 250 ms after the action bar is shown again. The no-argument
        // Handler posts to the looper of the calling UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                secondaryActionBar.setVisibility(View.VISIBLE);
            }
        }, 250);

        getSupportActionBar().show();
    }

    private void deleteTempFile(String filePath){
        // The filePath argument is acted on only while expFileName is set. Clearing expFileName
        // first makes a repeat call do nothing.
        if (expFileName != null){
            File file = new File(filePath);
            expFileName = null;
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the cache PDF; the Downloads copy and any external share copy are left in
        // place.
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void OnProgressShow() {
        progress = new ProgressDialog(EOBDocumentActivity.this);
        progress.setTitle("");

        String loadingText = getString(R.string.checking_data);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(loadingText);
        spannableString.setSpan(new CustomTypefaceSpan("", tf), 0, loadingText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(spannableString);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    public void onClick(View view) {

        // The download branch opens the dialog before calling downloadFile, which dismisses it on
        // every path.
        switch (view.getId()){
            case R.id.eob_actionbar_fullscreen:

                enterFullScreen();
                imgExitFullscreen.setVisibility(View.VISIBLE);
                break;
            case R.id.eob_exit_fullscreen:

                exitFullScreen();
                imgExitFullscreen.setVisibility(View.GONE);
                break;
            case R.id.eob_share:

                sharePDF();

                break;
            case R.id.eob_download:

                OnProgressShow();
                downloadFile();

                break;
            case R.id.eob_actionbar_back:

                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The copy is deleted whatever resultCode the chooser returns; other request codes are
        // ignored.
        switch (requestCode){
            case EOB_SHARE_RESULT_CODE:
                deleteTempFile(expFileName);
                break;
        }
    }
}
