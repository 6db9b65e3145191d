package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;

/**
 * Shows the caregiver guide, the page at the global setting CAREGIVER_GUIDES_URL (Helper.getGuideUrl).
 */
public class CaregiverGuideActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView guide = new WebView(this);
        guide.setWebViewClient(new WebViewClient());
        setContentView(guide);
        String url = Helper.getGuideUrl(getApplicationContext());
        if (url != null) {
            guide.loadUrl(url);
        }
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.CaregiverGuide, null);
    }
}
