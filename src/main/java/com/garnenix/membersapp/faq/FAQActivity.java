/*
 * Shows a list of frequently asked questions fetched from the backend and can read any entry
 * aloud. onCreate shows a blocking progress dialog, builds an FAQRequestModel from the environment
 * config and the OTC category, and enqueues the Retrofit call. A successful response is stored in
 * faqResponseModel and passed to initAdapter, which binds a FAQAdapter whose callback is this
 * activity. The adapter then drives speak, isSpeaking and stop, and speak records the row in the
 * static itemPlayingId so that the utterance listener can swap that row's play/stop icon on the
 * main thread. The TextToSpeech engine is created in onResume and shut down in onPause and
 * onDestroy.
 */
package com.garnenix.membersapp.faq;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.interfaces.FAQInterface;
import com.garnenix.membersapp.model.FAQModels.FAQRequestModel;
import com.garnenix.membersapp.model.FAQModels.FAQResponseModel;
import com.garnenix.membersapp.network.RetrofitClientInstance;

import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FAQActivity extends MMMActivity implements FAQAdapter.FAQAdapterCallBack {

    /**
     * Adapter position of the row last passed to speak; the utterance listener uses it to find the
     * row whose icon it changes. Because it is static, every instance of this activity shares it.
     */
    public static long itemPlayingId;
    /**
     * Set only from a successful response body and null until then; onResume checks it before it
     * rebuilds the adapter.
     */
    private FAQResponseModel faqResponseModel;
    private FAQAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextToSpeech textToSpeech;
    /**
     * The dialog cannot be cancelled by the user, so it stays up until onResponse, onFailure or
     * onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Kept as a field so that onDestroy can cancel a request that is still running.
     */
    private Call<FAQResponseModel> faqCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // requireNonNull throws if the theme gives no action bar, and the next line relies on that
        // check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Stays null when the intent carries no titleHeader extra, and setText(null) then shows an
        // empty header.
        String titleHeader = null;
        if (getIntent().hasExtra("titleHeader")) {
            titleHeader = getIntent().getStringExtra("titleHeader");
        }

        mRecyclerView =  findViewById(R.id.rv_faqs);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        TextView tvHeader = findViewById(R.id.tv_titleHeader);
        tvHeader.setText(titleHeader);

        //Retrofit Api
        Retrofit retrofit = RetrofitClientInstance.getRetrofitUserInstance(this.getApplicationContext());
        FAQInterface serviceFAQ = retrofit.create(FAQInterface.class);

        //Retrofit request object.
        FAQRequestModel faqRequestModel = new FAQRequestModel();
        // The request takes the application domain and the line of business from the active
        // environment config, and it always asks for the OTC category.
        faqRequestModel.setApplicationDomainId(EnvironmentUtils.getEnvConfig().getAPPLICATION_DOMAIN_ID());
        faqRequestModel.setCategoryId(Constants.FaqCategories.OTC);
        faqRequestModel.setLineOfBusinessId(EnvironmentUtils.getEnvConfig().getLINE_OF_BUSINESS_ID());

        // enqueue runs the request off the main thread, while Retrofit on Android delivers the
        // callbacks on the main thread, so they can touch the dialog and the list directly.
        faqCall = serviceFAQ.getFAQs(faqRequestModel);
        faqCall.enqueue(new Callback<FAQResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<FAQResponseModel> call, @NonNull Response<FAQResponseModel> response) {
                // A non-2xx response leaves faqResponseModel as it was and shows no list, but the
                // dialog is still dismissed below.
                if (response.isSuccessful()){
                    faqResponseModel = response.body();
                    initAdapter();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<FAQResponseModel> call, @NonNull Throwable t) {
                // Cancelled when the screen was destroyed, which closed the dialog.
                if (call.isCanceled()) return;
                Toast.makeText(FAQActivity.this,"Something went wrong...Please try later!",
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == R.menu.menu_main) {
            return true;
        }
        // Every item whose id does not match that check finishes the activity before the default
        // handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new engine on each call. Initialisation is asynchronous: the language and the
     * utterance listener are set only when onInit reports SUCCESS, and on ERROR the engine keeps
     * neither.
     */
    public void initTextToSpeech(){
        textToSpeech = new TextToSpeech(FAQActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                if (status == TextToSpeech.SUCCESS) {
                    // Use US English for "en", otherwise Spanish (Spain).
                    if (Helper.getCurrentLanguage(getApplicationContext()).equals("en")){
                        textToSpeech.setLanguage(Locale.US);
                    }else {
                        Locale locSpanish = new Locale("es", "ES");
                        textToSpeech.setLanguage(locSpanish);
                    }
                    // All four callbacks ignore utteranceId. They find the row through whatever
                    // itemPlayingId holds when they run.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // The engine calls back on its own thread, so the icon is changed on
                            // the main thread. Returns null when the row is off screen or not
                            // laid out, hence the null check before changing the icon.
                            runOnUiThread(() -> {
                                FAQAdapter.ViewHolder holder = (FAQAdapter.ViewHolder)mRecyclerView.findViewHolderForAdapterPosition((int)itemPlayingId);
                                if (holder != null) {
                                    holder.iv_play_audio.setImageResource(R.drawable.ic_stop_black_24dp);
                                }
                            });
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            runOnUiThread(() -> {
                                FAQAdapter.ViewHolder holder = (FAQAdapter.ViewHolder)mRecyclerView.findViewHolderForAdapterPosition((int)itemPlayingId);
                                if (holder != null) {
                                    holder.iv_play_audio.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            runOnUiThread(() -> {
                                FAQAdapter.ViewHolder holder = (FAQAdapter.ViewHolder)mRecyclerView.findViewHolderForAdapterPosition((int)itemPlayingId);
                                if (holder != null) {
                                    holder.iv_play_audio.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                }
                            });
                        }

                        @Override
                        public void onStop(String utteranceId, boolean interrupted) {
                            super.onStop(utteranceId, interrupted);
                            runOnUiThread(() -> {
                                FAQAdapter.ViewHolder holder = (FAQAdapter.ViewHolder)mRecyclerView.findViewHolderForAdapterPosition((int)itemPlayingId);
                                if (holder != null) {
                                    holder.iv_play_audio.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The engine is rebuilt on every resume because onPause shut down the previous one, and a
        // shut-down engine cannot be reused.
        initTextToSpeech();
        // This is skipped until a successful response has been stored. After that, each resume
        // binds a fresh adapter to the stored list.
        if (faqResponseModel != null){
            if (faqResponseModel.getFrequentlyAskedQuestions() != null){
                initAdapter();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shuts the engine down when the screen leaves the foreground; onResume then creates a new
        // one.
        if (textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still in flight is cancelled and its dialog closed with the screen.
        faqCall.cancel();
        progressDialog.dismiss();
        if (textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void speak(String header, String body,long id) {
        // Stopping first means QUEUE_ADD starts this text at once instead of queueing it after the
        // current utterance.
        if (textToSpeech.isSpeaking()){
            textToSpeech.stop();
        }
        // This must be set before speak so that the onStart callback marks the right row with the
        // stop icon.
        itemPlayingId = id;
        // Header and body are joined with no separator, so "Q?" and "A." are read as "Q?A.". Every
        // utterance uses the same id, "TEXT-TO-SPEECH".
        textToSpeech.speak(header+body, TextToSpeech.QUEUE_ADD, null,"TEXT-TO-SPEECH");
    }

    @Override
    public boolean isSpeaking() {
        return textToSpeech.isSpeaking();    }

    @Override
    public void stop() {
        textToSpeech.stop();
    }

    /**
     * Requires faqResponseModel to be non-null. Each call creates a new adapter instead of
     * updating the old one, and this activity becomes its speech callback.
     */
    public void initAdapter() {
        mAdapter = new FAQAdapter(faqResponseModel.getFrequentlyAskedQuestions(), this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCallback(this);
        mAdapter.notifyDataSetChanged();
    }
}
