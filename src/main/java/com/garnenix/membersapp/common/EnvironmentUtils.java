/*
 * Resolves connection settings for one environment: REST and OAuth base URLs, proxy URL, API
 * origin, API resource, client id and client secret. It reads them from a shared ConfigValues
 * object, picking by a process-wide selected environment. The static configEnvironments must be
 * assigned before any getter runs, because every getter goes through getEnvConfig, which
 * dereferences it. Each getter switches on Environment.selectedEnvironment. That field starts as
 * PROD and is changed by the set*Environment methods or by setEnvironment from a radio-button id.
 * Changing it affects every later lookup, including the URLs HttpUtils builds.
 */
package com.garnenix.membersapp.common;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.model.config.ConfigEnvironments;
import com.garnenix.membersapp.model.config.ConfigValues;

public class EnvironmentUtils {

    /**
     * Must be non-null before any Environment getter is called; while it is null, getEnvConfig
     * throws NullPointerException.
     */
    public static ConfigEnvironments configEnvironments;

    /**
     * ConfigValues holds one value per environment for each setting; the Environment getters pick
     * the one matching the current selection.
     */
    public static ConfigValues getEnvConfig() {
        return configEnvironments.getFlConfig();
    }

    /**
     * The selection is a static field of the enum, so one choice applies to the whole process
     * rather than to any instance.
     */
    public enum Environment {
        BETA, PROD, PREPROD, DEMO, DEV;

        /**
         * Defaults to PROD, so production values are returned until one of the setters below runs.
         */
        public static Environment selectedEnvironment = PROD;

        public static void setDemoEnvironment() {
            selectedEnvironment = DEMO;
        }

        public static void setBetaEnvironment() {selectedEnvironment = BETA;}

        public static void setProdEnvironment() {
            selectedEnvironment = PROD;
        }

        public static void setPreProdEnvironment() {selectedEnvironment = PREPROD;}

        public static void setDevelopmentEnvironment() {selectedEnvironment = DEV;}

        /**
         * All five constants have a case, so the default branch is reached by none of them; a
         * constant added without a matching case would make this return null. HttpUtils prepends
         * this value to relative request paths.
         */
        public static String getRestApiBaseUrl() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_REST_API_BASE_URL();
                case BETA:
                    return getEnvConfig().getBETA_REST_API_BASE_URL();
                case DEMO:
                    return getEnvConfig().getDEMO_REST_API_BASE_URL();
                case PROD:
                    return getEnvConfig().getPROD_REST_API_BASE_URL();
                case PREPROD:
                    return getEnvConfig().getPREPROD_REST_API_BASE_URL();
                default:
                    return null;
            }
        }

        /**
         * Base URL for OAuth requests; HttpUtils prepends it in postOAuth and postSyncOauth.
         */
        public static String getRestApiOAuthBaseUrl() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_REST_API_OAUTH_BASE_URL();
                case BETA:
                    return getEnvConfig().getBETA_REST_API_OAUTH_BASE_URL();
                case DEMO:
                    return getEnvConfig().getDEMO_REST_API_OAUTH_BASE_URL();
                case PROD:
                    return getEnvConfig().getPROD_REST_API_OAUTH_BASE_URL();
                case PREPROD:
                    return getEnvConfig().getPREPROD_REST_API_OAUTH_BASE_URL();
                default:
                    return null;
            }
        }

        /**
         * Same per-environment selection as the base URL getter, applied to the proxy URL.
         */
        public static String getProxyUrl() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_PROXY_URL();
                case BETA:
                    return getEnvConfig().getBETA_PROXY_URL();
                case DEMO:
                    return getEnvConfig().getDEMO_PROXY_URL();
                case PROD:
                    return getEnvConfig().getPROD_PROXY_URL();
                case PREPROD:
                    return getEnvConfig().getPREPROD_PROXY_URL();
                default:
                    return null;
            }
        }

        /**
         * Same selection pattern, for the API origin value.
         */
        public static String getApiOrigin() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_API_ORIGIN();
                case BETA:
                    return getEnvConfig().getBETA_API_ORIGIN();
                case DEMO:
                    return getEnvConfig().getDEMO_API_ORIGIN();
                case PROD:
                    return getEnvConfig().getPROD_API_ORIGIN();
                case PREPROD:
                    return getEnvConfig().getPREPROD_API_ORIGIN();
                default:
                    return null;
            }
        }

        /**
         * Same selection pattern, for the API resource value.
         */
        public static String getApiResource() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_API_RESOURCE();
                case BETA:
                    return getEnvConfig().getBETA_API_RESOURCE();
                case DEMO:
                    return getEnvConfig().getDEMO_API_RESOURCE();
                case PROD:
                    return getEnvConfig().getPROD_API_RESOURCE();
                case PREPROD:
                    return getEnvConfig().getPREPROD_API_RESOURCE();
                default:
                    return null;
            }
        }

        /**
         * Maps a radio button view id to an environment, for example R.id.prodradioButton4 selects
         * PROD. An id matching none of the five cases leaves the current selection unchanged.
         */
        public static void setEnvironment(int radioButton) {

            switch (radioButton) {
                case R.id.devradioButton:
                    setDevelopmentEnvironment();
                    break;
                case R.id.prodradioButton4:
                    setProdEnvironment();
                    break;
                case R.id.betaradioButton3:
                    setBetaEnvironment();
                    break;
                case R.id.preprodradioButton2:
                    setPreProdEnvironment();
                    break;
                case R.id.demoradioButton:
                    setDemoEnvironment();
                    break;
            }

        }

        /**
         * Returns the client id configured for the selected environment.
         */
        public static String getClientId() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_CLIENT_ID();
                case BETA:
                    return getEnvConfig().getBETA_CLIENT_ID();
                case DEMO:
                    return getEnvConfig().getDEMO_CLIENT_ID();
                case PROD:
                    return getEnvConfig().getPROD_CLIENT_ID();
                case PREPROD:
                    return getEnvConfig().getPREPROD_CLIENT_ID();
                default:
                    return null;
            }
        }

        /**
         * Returns the client secret configured for the selected environment, chosen the same way
         * as the client id.
         */
        public static String getClientSecret() {

            switch (selectedEnvironment) {
                case DEV:
                    return getEnvConfig().getDEV_CLIENT_SECRET();
                case BETA:
                    return getEnvConfig().getBETA_CLIENT_SECRET();
                case DEMO:
                    return getEnvConfig().getDEMO_CLIENT_SECRET();
                case PROD:
                    return getEnvConfig().getPROD_CLIENT_SECRET();
                case PREPROD:
                    return getEnvConfig().getPREPROD_CLIENT_SECRET();
                default:
                    return null;
            }
        }
    }

}
