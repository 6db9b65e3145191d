/*
 * Shows a list of learning-tip categories fetched from the server and opens a resource's URL in a
 * browser when one is tapped. onCreate sets the layout, logs a page-view analytics event,
 * configures the RecyclerView and starts the request. The response callback only attaches an
 * adapter. A non-empty category list fills the list. A null or empty result shows a warning, and
 * dismissing that warning closes the activity. A failed request shows a generic error and leaves
 * the list empty. The progress dialog is created lazily and reused, and dismissing it is guarded
 * against null, so it may be called whether or not it was ever shown.
 */
package com.garnenix.membersapp.PRESS;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.PressEducationCategoriesModel;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;

public class PRESSLearningTipsActivity extends MMMActivity
{
    private RecyclerView mRecyclerView;
    /**
     * Stays null until OnProgressShow first runs, and the same dialog is reused after that.
     */
    private ProgressDialog progress;

    public interface PRESSLearningTipsActivityOnClick
    {
        void onEntryClick ( PressEducationCategoriesModel.PressEducationalResource resource );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is shared with PRESSMainActivity, and its list has the id rv_questionnaries.
        setContentView( R.layout.activity_press_main );
        // Logs a page view through the helper that MMMActivity provides.
        addFirebaseAnalitycsEvent("press_learning_tips_page");

        mRecyclerView = findViewById(R.id.rv_questionnaries);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Puts a divider between the rows
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);

        // The list is already configured, so the response only needs to attach an adapter.
        new RestAPIClient(new RestApiClientInt<PressEducationCategoriesModel>() {
            @Override
            public void response ( PressEducationCategoriesModel educationCategories )
            {
                // All three checks must pass. A null model, a null category list or an empty list
                // (size 0) falls through to the warning branch.
                if( educationCategories != null && educationCategories.categories != null && educationCategories.categories.size() > 0 )
                {
                    mRecyclerView.setAdapter(new PressLearningTipsAdapter(educationCategories.categories, new PRESSLearningTipsActivityOnClick() {
                        @Override
                        public void onEntryClick ( PressEducationCategoriesModel.PressEducationalResource resource )
                        {
                            // TextUtils.isEmpty is true for both null and "", so a resource
                            // without a URL gets the error message instead of a browser intent.
                            if( !TextUtils.isEmpty( resource.url ) )
                            {
                                // The application context is cast to App to get the shared
                                // FirebaseAnalytics instance, so the app's Application class must
                                // be App.
                                FirebaseAnalytics tracker = ((App)getApplicationContext() ).getDefaultTracker();
                                Bundle bundle = new Bundle();
                                // The resource name is sent as the event parameter so each tapped
                                // resource can be told apart in the analytics data.
                                bundle.putString( "press_learning_resource", resource.name );
                                tracker.logEvent( "press_learning_tips_resource_click", bundle );

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( resource.url ));
                                startActivity(browserIntent);
                            }
                            else
                            {
                                UIHelper.showGenericErrorMessage( PRESSLearningTipsActivity.this );
                            }
                        }
                    }));
                }
                else
                {
                    String alertTitle = getString( R.string.warning );
                    String alertBodyContent = getString( R.string.press_no_learning_tips_available );

                    // The activity finishes only when the warning is dismissed, so the user reads
                    // the message before the screen closes.
                    UIHelper.promptMessage(alertTitle, alertBodyContent, PRESSLearningTipsActivity.this, new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss ( DialogInterface dialogInterface )
                        {
                            // Calling this again is harmless because OnProgressDismiss checks for
                            // null and the dialog may already be closed.
                            OnProgressDismiss();
                            finish();
                        }
                    });
                }
                // Runs right after the adapter is set or the warning is shown, before the user
                // dismisses that warning.
                OnProgressDismiss();
            }

            @Override
            public void failure()
            {
                OnProgressDismiss();
                // The error is shown, but the activity stays open with an empty list.
                UIHelper.showGenericErrorMessage( PRESSLearningTipsActivity.this );
            }

            @Override
            public void failure ( PressEducationCategoriesModel educationCategories )
            {
                // The typed failure ignores its payload and reuses the no-argument failure.
                failure();
            }
        }, this).getPressLearningTips();
    }

    /**
     * Builds the dialog only on the first call, then shows it on every call.
     */
    public void OnProgressShow()
    {
        if( this.progress == null ) //avoid NPE
        {
            this.progress = new ProgressDialog(this);
            this.progress.setTitle("");
            String checkingData = getString(R.string.checking_data);
            SpannableStringBuilder dataMessage = new SpannableStringBuilder(checkingData);
            dataMessage.setSpan(new CustomTypefaceSpan("", tf), 0, checkingData.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            this.progress.setMessage(dataMessage);
            this.progress.setIndeterminate(true);
        }

        this.progress.show();
    }

    public void OnProgressDismiss()
    {
        if( this.progress != null )//avoid NPE
            this.progress.dismiss();
    }
}
