/*
 * Hands control to a separate app named by a package constant: runApp sends it a plain-text intent
 * with an event, the value from Helper.getMedicareBI and this app's package name, and runPlayStore
 * opens that app's store page. checkShowAlertInstall decides whether the install prompt applies.
 * Each launch logs a tracker event. Failures are printed, not thrown. The intent and bundle fields
 * are overwritten on every call.
 */
package com.garnenix.membersapp.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;

public class CheckAppInstall {
    private Intent intent;
    private Bundle bundle;
    private String medicareBI;

    public void runApp(Context mContext,String action){
        try{

            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context.
            intent = new Intent(Intent.ACTION_SEND)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.setPackage(Constants.APP_PACKAGE_NAME);
            medicareBI=Helper.getMedicareBI(mContext.getApplicationContext());

            // Only the exact text LOGIN picks the login event, and any other action sends the
            // alarm event. A null action throws here and lands in the catch.
            if(action.contentEquals("LOGIN"))
                intent.putExtra(Intent.EXTRA_KEY_EVENT, Constants.APP_EVENT_LOGIN);
            else
                intent.putExtra(Intent.EXTRA_KEY_EVENT, Constants.APP_EVENT_SEND_ALARM);

            intent.putExtra(Intent.EXTRA_UID,medicareBI);
            intent.putExtra(Intent.EXTRA_REFERRER,mContext.getApplicationContext().getPackageName());
            bundle = new Bundle();
            ((App)mContext.getApplicationContext()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Alert, bundle);

            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void runPlayStore(Context mContext){
        try{
            intent = new Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(Helper.getPlayStoreUrl(mContext)+Constants.APP_PACKAGE_NAME));
            mContext.startActivity(intent);

            // Logged after startActivity, so only a launch that did not throw is recorded.
            bundle = new Bundle();
            ((App)mContext.getApplicationContext()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.InstallYes, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean checkShowAlertInstall(Context mContext){
        boolean isMember=Helper.getIsMember(mContext.getApplicationContext());
        boolean isSosEnabled=Helper.getSosEnabled(mContext.getApplicationContext());

        return(isMember && isSosEnabled);
    }

}
