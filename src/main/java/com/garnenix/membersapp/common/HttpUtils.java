/*
 * Sends HTTP requests through one shared OkHttpClient, resolving each relative path against a base
 * URL from EnvironmentUtils.Environment. Each asynchronous helper sets the method and absolute URL
 * on a caller-supplied Request.Builder, builds the request and enqueues it with the caller's
 * Callback; OkHttp later invokes that Callback on one of its own threads. postSyncOauth instead
 * executes on the calling thread and calls the handler there. The caller must put any headers on
 * the builder beforehand. The base URL is read at each call, so switching environment affects only
 * later requests.
 */
package com.garnenix.membersapp.common;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * Content type used for every JSON body sent here, including the empty body of put.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client for all requests, so they share its connection pool and dispatcher.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private static void setProxy(Context context) {

    }

    private static void setTLSSocket() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the URL is set, so the method stays whatever the builder already had, GET by default. A
     * null responseHandler makes this and the other asynchronous helpers send nothing.
     */
    public static void get(Context context, String url, Request.Builder builder, Callback responseHandler) {
        if (responseHandler != null) {

            builder.url(getAbsoluteUrl(url));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);
        }
    }

    public static void delete(Context context, String url, Request.Builder builder, Callback responseHandler) {
        if (responseHandler != null) {

            // delete() with no argument sends a DELETE without a request body.
            builder.delete().url(getAbsoluteUrl(url));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);
        }
    }

    public static void put(Context context, String url, Request.Builder builder, Callback responseHandler) {

        if (responseHandler != null) {

            // OkHttp requires a body for PUT, so an empty JSON body is attached when the caller
            // has no content.
            builder.put(RequestBody.create(JSON, "")).url(getAbsoluteUrl(url));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);
        }
    }

    public static void putJson(Context context, String url, String jsonContent, Request.Builder builder, Callback responseHandler) {

        if (responseHandler != null) {

            // jsonContent is sent verbatim as the PUT body; nothing here checks that it is valid
            // JSON.
            builder.put(RequestBody.create(JSON, jsonContent)).url(getAbsoluteUrl(url));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);

        }
    }

    public static void postJson(Context context, String url, String jsonContent, Request.Builder builder, Callback responseHandler) {

        if (responseHandler != null) {

            // Same as putJson but with POST; the body is the caller's string unchanged.
            builder.post(RequestBody.create(JSON, jsonContent)).url(getAbsoluteUrl(url));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);

        }
    }

    public static void postOAuth(Context context, String oAuthUrl, Request.Builder builder, Callback responseHandler) {

        if (responseHandler != null) {

            // No method or body is set here, so the caller must already have set POST and its form
            // body on the builder; otherwise OkHttp sends a GET.
            builder.url(getOAuthAbsoluteUrl(oAuthUrl));

            final Request request = builder.build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(responseHandler);
        }
    }

    /**
     * Blocks the calling thread and calls the handler on it. Android rejects network calls on the
     * main thread. A non-2xx response goes to onFailure with an empty IOException; an IOException
     * from execute goes to onFailure as well.
     */
    public static void postSyncOauth(Context context, String oAuthUrl, Request.Builder builder, final Callback responseHandler) {

        // Unlike the asynchronous helpers, there is no null check on responseHandler, so it must
        // be non-null or a NullPointerException follows the request.
        builder.url(getOAuthAbsoluteUrl(oAuthUrl));

        final Request request = builder.build();

        final Call call = okHttpClient.newCall(request);

        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                // On success the handler receives the open response and is responsible for closing
                // it.
                responseHandler.onResponse(call, response);
            } else {
                // The unsuccessful response is closed before onFailure so its connection is
                // released, since the handler never sees it.
                response.close();
                responseHandler.onFailure(call, new IOException());
            }
        } catch (IOException e) {
            responseHandler.onFailure(call, e);
        }

    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no slash added or removed, so the base URL and the relative
        // path must agree on the separator; a null base gives a string beginning with "null".
        return EnvironmentUtils.Environment.getRestApiBaseUrl() + relativeUrl;
    }

    private static String getOAuthAbsoluteUrl(String relativeUrl) {
        return EnvironmentUtils.Environment.getRestApiOAuthBaseUrl() + relativeUrl;
    }

}
