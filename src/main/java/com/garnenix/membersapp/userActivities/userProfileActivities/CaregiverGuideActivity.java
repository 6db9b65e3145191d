package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;

import java.util.Collections;

/**
 * Shows the caregiver guide, the page at the global setting CAREGIVER_GUIDES_URL (Helper.getGuideUrl),
 * or the page given as EXTRA_URL (a reward's redeem page, under the Rewards title), requested with the user's token.
 */
public class CaregiverGuideActivity extends MMMActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView guide = new WebView(this);
        guide.setWebViewClient(new WebViewClient());
        setContentView(guide);
        String page = getIntent().getStringExtra(EXTRA_URL);
        if (page != null) {
            setTitle(R.string.title_rewards);
            guide.loadUrl(page, Collections.singletonMap("Authorization", "Bearer " + Helper.getUserToken(getApplicationContext())));
            return;
        }
        String url = Helper.getGuideUrl(getApplicationContext());
        if (url != null) {
            guide.loadUrl(url);
        }
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.CaregiverGuide, null);
    }
}
