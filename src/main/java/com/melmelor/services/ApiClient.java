/*
 * Builds each request from the base URL and member id kept in private preferences, sends it
 * asynchronously with OkHttp and delivers the outcome on the main thread through Result. get and
 * post share send. send turns a missing session, a network failure and a non-2xx reply into an
 * error string. setSession must run before any request, and clearSession erases both values, so
 * later requests fail with the not-initialised message.
 */
package com.melmelor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmelor.module.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's link to its backend. The app hands over the REST base URL and the member's id
 * (ClientFunctions.init); they are kept in the SDK's preferences. Every request names the member
 * with the query parameter idUser, and answers with a JSON object whose "message" is readable by
 * the user.
 */
public class ApiClient {
    private static final String PREFS = "melmelorSession";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client, with a 30 s limit on the whole call, connection and body read included.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Every result is posted here, so Result implementations can touch views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Exactly one of body and error is null. Called on the main thread.
     */
    public interface Result {
        void onResult(JsonObject body, String error);
    }

    public static void setSession(Context context, String restBaseUrl, String idUser) {
        // Both values are written in one edit, so a request cannot see one of them without the
        // other.
        prefs(context).edit().putString("baseUrl", restBaseUrl).putString("idUser", idUser).apply();
    }

    public static void clearSession(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String getIdUser(Context context) {
        return prefs(context).getString("idUser", null);
    }

    public static void get(Context context, String path, Result result) {
        send(context, path, null, result);
    }

    public static void post(Context context, String path, JsonObject body, Result result) {
        send(context, path, body, result);
    }

    private static void send(Context context, String path, JsonObject body, Result result) {
        Context app = context.getApplicationContext();
        String baseUrl = prefs(app).getString("baseUrl", null);
        String idUser = getIdUser(app);
        // HttpUrl.parse returns null for a malformed URL, which is then handled like a missing
        // session.
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base == null || idUser == null) {
            // Even this early failure is posted rather than called directly, so Result always runs
            // later on the main thread and never inside the caller's get or post.
            mainHandler.post(() -> result.onResult(null, app.getString(R.string.sdk_not_initialised)));
            return;
        }
        Request.Builder request = new Request.Builder()
                .url(base.newBuilder().addPathSegments(path).addQueryParameter("idUser", idUser).build());
        if (body != null) {
            // A body makes the request a POST, and without one the builder keeps its default GET.
            request.post(RequestBody.create(JSON, body.toString()));
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> result.onResult(null, app.getString(R.string.sdk_server_error)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json;
                // The response is closed once its body has been read, while its status stays
                // readable afterwards.
                try (Response r = response) {
                    json = JsonParser.parseString(r.body().string()).getAsJsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
                JsonObject answer = json;
                // Success depends on the HTTP status alone, so a 2xx reply with an unreadable body
                // is delivered as an empty object.
                boolean ok = response.isSuccessful();
                String error = answer.has("message") ? answer.get("message").getAsString() : app.getString(R.string.sdk_server_error);
                mainHandler.post(() -> result.onResult(ok ? answer : null, ok ? null : error));
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
