/*
 * Reads the general configuration list, stores the display hints, store URL and QR setting through
 * Helper, and decides the app's start state on the appId broadcast. It sends 1 for maintenance, 28
 * when VERSION_NAME is below the mandatory version, 2 when it is only below the current version,
 * and 8 on failure. Otherwise it chains a request for the global settings and leaves the final
 * broadcast to ActionGetGlobalSettingsHandler. onSuccess deserializes the bytes with Gson before
 * processGeneralSettingsReponse walks the list.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.BuildConfig;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActionGetGeneralSettingsHandler {

    private Context context;

    public ActionGetGeneralSettingsHandler(Context context){
        this.context = context;
    }

    public  void  onSuccess(int statusCode, byte[] responseBody) {
        // Any exception while parsing or processing ends in result 8, including the null list that
        // Gson returns for an empty body and a malformed version string.
        try {

            String responseConfigurationBody = new String(responseBody);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ConfigurationParameter objects instead of maps.
            Type type = new TypeToken<ArrayList<ConfigurationParameter>>(){}.getType();
            processGeneralSettingsReponse(new Gson().fromJson(responseConfigurationBody, type));

        } catch (Exception ex) {
            Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
            intent.putExtra("result", 8);
            context.sendBroadcast(intent);
        }
    }

    public void processGeneralSettingsReponse(List<ConfigurationParameter> configSettings){

        // These defaults apply when the server omits a code. For example, "1.0.0" compares below
        // the app's VERSION_NAME, so an absent version code never triggers an update.
        String currentVersion = "1.0.0";
        String mandatoryVersion = "1.0.0";
        boolean underMaintenance = false;

		// Codes are matched exactly and case-sensitively, unknown codes are skipped, and when a
		// code repeats its last value wins.
		for (ConfigurationParameter configuration: configSettings){
			if (configuration.getConfigurationCode().compareTo("UNDER_MAINTENANCE")==0){
            	underMaintenance = configuration.getValueAsBoolean();					
			}
			else if (configuration.getConfigurationCode().compareTo("CURRENT_VERSION")==0){
            	currentVersion = configuration.getValue();					
			}
			else if (configuration.getConfigurationCode().compareTo("MANDATORY_VERSION")==0){
				mandatoryVersion = configuration.getValue();
			}
			else if (configuration.getConfigurationCode().compareTo("REWARD_IMAGE_URL")==0){
                String url = configuration.getValue();
                // Only this URL is trimmed; the other values are stored as received.
                Helper.setRewardImageUrl(context, url.trim());
			}
			else if (configuration.getConfigurationCode().compareTo("USERNAME_FORMAT_HINT")==0){
                String usernameHint = configuration.getValue();
                Helper.setUsernameFormatHint(context, usernameHint);
			}
			else if (configuration.getConfigurationCode().compareTo("PASSWORD_FORMAT_HINT")==0){
                String passwordHint = configuration.getValue();
                Helper.setPasswordFormatHint(context, passwordHint);
			}
			else if (configuration.getConfigurationCode().compareTo("DISTRIBUTION_STORE_URL")==0){
                String storeUrl = configuration.getValue();
                Helper.setStoreUrl(context, storeUrl);
			}
			else if (configuration.getConfigurationCode().compareTo("DISPLAY_QR_CODE_NO_LOGIN")==0){
				String qrCode = configuration.getValue();
				Helper.setQRCodeInLogin(context, qrCode);
			}
        }

		// The checks run in this order, so maintenance overrides any version result and a
		// mandatory update overrides an optional one.
		if (underMaintenance) {
			Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
			intent.putExtra("result", 1);
			context.sendBroadcast(intent);
		}
		else if (versionCompare(BuildConfig.VERSION_NAME, mandatoryVersion) < 0){
			Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
			intent.putExtra("result", 28);
			context.sendBroadcast(intent);
		}
		else if (versionCompare(BuildConfig.VERSION_NAME, currentVersion) < 0){
			// The released flag is set to true here, before the optional update is announced with
			// result 2.
			Helper.setIsAppReleased(context, true);

            Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
            intent.putExtra("result", 2);
            context.sendBroadcast(intent);
		}
        else {
            // The comparison is at least 0 here, so the flag is true only when CURRENT_VERSION
            // equals the app's VERSION_NAME.
            Helper.setIsAppReleased(context, versionCompare(BuildConfig.VERSION_NAME, currentVersion) < 1);
            // Global settings under code "103" are fetched next, and their handler sends result 3.
            // A failed fetch sends result 8.
            new RestAPIClient(new RestApiClientInt<List<ConfigurationParameter>>(){
                @Override
                public void response(List<ConfigurationParameter> response) {
                    new ActionGetGlobalSettingsHandler(context).processGlobalSettings(response);
                }

                @Override
                public void failure() { new ActionGetGlobalSettingsHandler(context).onFailure(0, null, null); }

                // The list passed to this overload is ignored; it fails just as failure() does.
                @Override
                public void failure(List<ConfigurationParameter> response) { new ActionGetGlobalSettingsHandler(context).onFailure(0, null, null); }

            }, context).getConfigurations(Constants.MEMBER_APP_GLOBAL);
        }
	}

	public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
        intent.putExtra("result", 8);
        context.sendBroadcast(intent);
    }

    /**
     * Compares dotted versions part by part. Equal leading parts are skipped, the first differing
     * pair is compared as integers, and when one version is a prefix of the other the longer one
     * is greater. For example, 1.10 against 1.9 returns 1, and 1.2 against 1.2.0 returns -1 by
     * length. The result is always -1, 0 or 1, and a differing non-numeric part throws
     * NumberFormatException.
     */
    private int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i=0;

        while(i<vals1.length&&i<vals2.length&&vals1[i].equals(vals2[i])) {
            i++;
        }

        if (i<vals1.length&&i<vals2.length) {
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        }

        return Integer.signum(vals1.length - vals2.length);
    }
}
