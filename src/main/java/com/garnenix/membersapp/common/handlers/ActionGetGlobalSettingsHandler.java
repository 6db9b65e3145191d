/*
 * Stores the global configuration values through Helper, one setter per known code, and then
 * reports completion with result 3 on the appId broadcast. A parse failure or a failed request
 * sends result 8 instead. ActionGetGeneralSettingsHandler calls processGlobalSettings directly
 * once its own version checks pass, and onSuccess offers the same path from raw bytes parsed with
 * Gson. The broadcast carries only the result code, so the values themselves reach readers only
 * through Helper.
 */
package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActionGetGlobalSettingsHandler {

    private Context context;

    public ActionGetGlobalSettingsHandler(Context context){
        this.context = context;
    }

    public  void  onSuccess(int statusCode, byte[] responseBody) {
        // Any exception while parsing or storing becomes result 8. Examples are the null list that
        // Gson returns for an empty body, or a null value in one of the URLs that are trimmed.
        try {

            String responseConfigurationBody = new String(responseBody);
            Type type = new TypeToken<ArrayList<ConfigurationParameter>>(){}.getType();
            processGlobalSettings(new Gson().fromJson(responseConfigurationBody, type));

        } catch (Exception ex) {
            Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
            intent.putExtra("result", 8);
            context.sendBroadcast(intent);
        }
    }

    public void processGlobalSettings(List<ConfigurationParameter> configSettings){
		// Unknown codes are skipped, and result 3 follows whatever codes were present, so even an
		// empty list completes with 3.
		for (ConfigurationParameter configuration: configSettings){
			if (configuration.getConfigurationCode().compareTo("CAREGIVER_GUIDES_URL")==0){
            	String url = configuration.getValue();
                // Only the guides URL and the reward image URL are trimmed; every other value goes
                // to Helper as received.
                Helper.setGuideUrl(context, url.trim());
			}
			else if (configuration.getConfigurationCode().compareTo("REWARD_IMAGE_URL")==0){
                String url = configuration.getValue();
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
			else if (configuration.getConfigurationCode().compareTo("SECURITY_QUESTION_EXPIRATION")==0){
                // The new interval is stored only when Helper reports the current security
                // question date as expired; otherwise the value is read but discarded.
                String expirationInterval = configuration.getValue();
                if(Helper.checkSecurityQuestionDateExpired(context))
                    Helper.setSecurityQuestionExpirationDate(context, expirationInterval);
			}
			else if (configuration.getConfigurationCode().compareTo("REDEEM_REWARD_URL")==0){
                Helper.setRewardsRedeemUrlBase(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("INNOVA_DIRECTORY_URL")==0){
                Helper.setProvidersDirectoryUrl(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("FAQ_URL_EN")==0){
                Helper.setFaqENUrl(context, configuration.getValue());

            }
			else if (configuration.getConfigurationCode().compareTo("FAQ_URL_ES")==0){
                Helper.setFaqESUrl(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("SHOW_TUTORIAL")==0){
                Helper.setShowTutorial(context, configuration.getValueAsBoolean());
			}
			else if (configuration.getConfigurationCode().compareTo("SOS_ENABLED")==0){
                // getValueAsBoolean converts the value. This flag is the one that
                // ActionBasicProfileHandler reads through Helper.getSosEnabled before starting its
                // SDK.
                Helper.setSosEnabled(context, configuration.getValueAsBoolean());
			}
			else if (configuration.getConfigurationCode().compareTo("SOS_TRIGGER_TIME")==0){
                // Trigger times and the order day counts below are stored as raw strings, with no
                // numeric parsing here.
                Helper.setSosTriggerTime(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("SOS_URL_APP_STORE_ANDROID")==0) {
				Helper.setPlayStoreUrl(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("CRIOLITE_URL")==0) {
				Helper.setCrioliteUrl(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("OTC_RESTRICTED_MESSAGE_EN")==0) {
				Helper.setOTCRestrictedMessageEN(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("OTC_RESTRICTED_MESSAGE_ES")==0) {
				Helper.setOTCRestrictedMessageES(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("RX30_ORDER_DAYS_TO_DELIVER")==0) {
				Helper.setRX30OrderDaysDeliver(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("RX30_ORDER_DAYS_TO_DELIVER_BY_MAIL")==0) {
				Helper.setRX30OrderDaysDeliverMail(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("RX30_ORDER_DELAY_TO_DELIVER")==0) {
				Helper.setRX30OrderDelayDeliver(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("OTC_CATALOG_URL_EN")==0) {
				Helper.setOTCCatalogPDFEn(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("OTC_CATALOG_URL_ES")==0) {
				Helper.setOTCCatalogPDFEs(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("BALANCES_FORMATS_JSON")==0) {
				// Both JSON-bearing settings are stored as unparsed strings, so their content is
				// not checked here.
				Helper.setBalancesFormatJson(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("DYNAMIC_MENU_LINKS")==0) {
				Helper.setDynamicMenuLinks(context, configuration.getValue());
			}
			else if (configuration.getConfigurationCode().compareTo("A2MESA_ORDER_DAYS_TO_DELIVER")==0) {
				Helper.setATuMesaOrderDaysDeliver(context, configuration.getValue());
			}
        }

        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
        intent.putExtra("result", 3);
        context.sendBroadcast(intent);
	}

	/**
	 * The arguments are ignored. The general settings handler calls this with 0 and nulls when its
	 * chained request fails.
	 */
	public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        Intent intent = new Intent("com.garnenix.membersapp.common.MMMIntentService.appId");
        intent.putExtra("result", 8);
        context.sendBroadcast(intent);
    }
}
