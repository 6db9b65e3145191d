/*
 * Builds and caches three Retrofit instances: one for REST calls signed with the user's token, one
 * for REST calls signed with the client token, and one for the OAuth endpoint signed with Basic
 * credentials. Each getter reads its base URL from EnvironmentUtils, creates a fresh OkHttp
 * builder with a logging interceptor and a header interceptor, and builds a Retrofit only when its
 * cached field is still null. Later calls return the cached instance, and the client built on that
 * call is dropped. Headers are computed inside the interceptor on every request, so token and
 * locale changes after creation still reach the server. Callbacks from all three instances go
 * through the shared main-thread executor.
 */
package com.garnenix.membersapp.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnenix.membersapp.BuildConfig;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.utils.JsonUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {
    /**
     * Each field stays null until its getter first runs and is never reset in this class. A base
     * URL change after that first call therefore does not reach the cached instance.
     */
    private static Retrofit retrofitOAuth, retrofitClient, retrofitUser;
    /**
     * Rewritten by both REST getters on every call, but read only when a Retrofit is first built.
     */
    private static String BASE_URL = "";
    private static String BASE_OAUTH_URL = "";
    /** Callbacks run on the main thread, as Retrofit does on Android, since the screens touch views. */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * The interceptor keeps the context passed on the call that builds the cached instance, and it
     * uses that context for every later request.
     */
    public static Retrofit getRetrofitUserInstance(Context context) {
        BASE_URL = EnvironmentUtils.Environment.getRestApiBaseUrl();
        OkHttpClient.Builder httpClient;
        HttpLoggingInterceptor loggingInterceptor;

        loggingInterceptor = new HttpLoggingInterceptor();
        // Debug builds log full request and response bodies, and release builds log nothing.
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String userAuthorizationToken = Helper.getUserToken(context);
                // When the stored token has expired, a refreshed token is fetched inside the
                // interceptor, before the request proceeds on OkHttp's thread. The returned string
                // is placed in the header exactly as it comes back.
                if (Helper.isUserTokenExpired(context)) {
                    userAuthorizationToken = RestApiManager.refreshUserAuthToken(context);
                }

                // Accept-Language always pairs the device language with the US region, so a
                // Spanish locale sends "es-US". Only this instance adds the api-version header.
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + userAuthorizationToken)
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Accept-Language",
                                Helper.getCurrentLocale(context).getLanguage() + "-US")
                        .addHeader("api-version", EnvironmentUtils.getEnvConfig().getAPI_VERSION())
                        .build();

                return chain.proceed(request);
            }
        });

        // Only the first call reaches this build. Later calls discard the builder and interceptors
        // they made above.
        if (retrofitUser == null) {
            retrofitUser = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGsonInstance()))
                    .callbackExecutor(MAIN_THREAD)
                    .build();
        }
        return retrofitUser;
    }

    public static Retrofit getRetrofitClientInstance(final Context context) {

        BASE_URL = EnvironmentUtils.Environment.getRestApiBaseUrl();
        OkHttpClient.Builder httpClient;
        HttpLoggingInterceptor loggingInterceptor;

        loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Unlike the user instance, this one checks no expiry. It refreshes only when no
                // client token is stored, and otherwise reuses the stored token as it is.
                String clientAuthToken = Helper.getClientToken(context);
                if (clientAuthToken == null)
                    clientAuthToken = RestApiManager.refreshClientAuthorizationToken(context);

                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + clientAuthToken)
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Accept-Language",
                                Helper.getCurrentLocale(context).getLanguage() + "-US")
                        .build();

                return chain.proceed(request);
            }
        });

        if (retrofitClient == null) {
            retrofitClient = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGsonInstance()))
                    .callbackExecutor(MAIN_THREAD)
                    .build();
        }

        return retrofitClient;
    }

    /**
     * Uses its own OAuth base URL, not the REST base URL the other two getters share.
     */
    public static Retrofit getRetrofitOAuthInstance(final Context context) {
        BASE_OAUTH_URL = EnvironmentUtils.Environment.getRestApiOAuthBaseUrl();
        OkHttpClient.Builder httpClient;
        HttpLoggingInterceptor loggingInterceptor;

        loggingInterceptor = new HttpLoggingInterceptor();
        // OAuth bodies carry credentials and tokens, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Sends Basic authorization from the encoded client data and a form-urlencoded
                // body type, which sets this instance apart from the JSON ones.
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", "Basic " + Constants.encodeClientData())
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Origin", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Referer", EnvironmentUtils.Environment.getApiOrigin())
                        .addHeader("Accept-Language",
                                Helper.getCurrentLocale(context).getLanguage() + "-US")
                        .build();

                return chain.proceed(request);
            }
        });

        // As with the other two getters, the client and context of the first call are the ones
        // that stay in use.
        if (retrofitOAuth == null) {
            retrofitOAuth = new Retrofit.Builder()
                    .baseUrl(BASE_OAUTH_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGsonInstance()))
                    .callbackExecutor(MAIN_THREAD)
                    .build();
        }
        return retrofitOAuth;
    }
}
