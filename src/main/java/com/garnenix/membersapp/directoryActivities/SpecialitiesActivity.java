/*
 * Shows the provider directory page inside a WebView built in code. onCreate first sets a
 * placeholder layout, then loadWebView configures the view and loads the URL that parseUrl fills
 * with the beneficiary's product ids and language, and finally logs an analytics event. The
 * progress dialog pair keeps one ProgressDialog in a field: each show replaces it, and dismiss
 * closes the latest one.
 */
package com.garnenix.membersapp.directoryActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;

public class SpecialitiesActivity extends MMMActivity  implements SpinnerDialog {

    private ProgressDialog progress;
    @Override
    public void OnProgressShow() {
        progress = new ProgressDialog(this);
        progress.setTitle("");
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.checking_data));
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tf);
        // The span covers the whole message, so the custom typeface tf applies to all of it.
        sb.setSpan(typefaceSpan, 0, getString(R.string.checking_data).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(sb);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout shows until loadWebView replaces the content view with the WebView, or stays
        // with the error when there is no page.
        setContentView(R.layout.activity_specialities);
        loadWebView();

        /* Analytics Tracking */
        Bundle params = new Bundle();
        App app =  ((App)getApplication());
        // This event is logged even when loadWebView returned early with the error, because
        // loadWebView does not finish the activity.
        app.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Directory.SpecialtiesList,params);
    }

    private void loadWebView() {

        WebView myWebView = new WebView(this);

        // JavaScript and DOM storage let the page's scripts run and keep client-side state.
        // LOAD_NO_CACHE together with the disabled app cache makes each visit fetch the page from
        // the network instead of a local copy.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setAppCacheEnabled(false);
        // Scripts may open new windows without a user gesture, and a plain WebChromeClient is
        // attached to receive the page's browser-UI callbacks.
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.setWebChromeClient(new WebChromeClient());


        String url = parseUrl();
        // With no page to show, the generic error is shown, as the directory menu does.
        if (url == null) {
            UIHelper.showGenericErrorMessage(this);
            return;
        }

        myWebView.loadUrl(url);
        // Swapping the content view only after loadUrl means the layout from onCreate stays
        // visible on the null-URL path. That path drops the WebView that was created and
        // configured above.
        setContentView(myWebView);
    }

    /**
     * Returns null when no directory URL is configured or the beneficiary has no product. Otherwise
     * the product ids and the locale's language code (for example "es") fill the placeholders.
     */
    private String parseUrl(){
        // This is the same template substitution the directory menu uses before opening a browser,
        // so both show the same page for a given user. Each placeholder is replaced at every
        // occurrence and matched case-sensitively; for example, product id 12 turns "<IdProduct>"
        // into "12".
        String url = Helper.getProvidersDirectoryUrl(this);
        if (url == null || User.getInstance().getBeneficiary().getProduct() == null)
            return null;
        url = url.replace("<idLineOfBusiness>", String.valueOf(User.getInstance().getBeneficiary().getProduct().getLineOfBusinessId()));
        url = url.replace("<idHealthPlan>", String.valueOf(User.getInstance().getBeneficiary().getProduct().getLineOfBusinessHealthPlanId()));
        url = url.replace("<IdProduct>", String.valueOf(User.getInstance().getBeneficiary().getProduct().getProductId()));
        url = url.replace("<Idioma>", Helper.getCurrentLocale(getApplicationContext()).getLanguage());
        return url;
    }
}
