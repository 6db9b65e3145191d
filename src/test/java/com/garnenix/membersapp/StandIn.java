package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.HttpUtils;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.garnenix.membersapp.model.config.ConfigEnvironments;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.server.StandInServer;

/**
 * Test support: the in-process stand-in server plus the app's own service path. Services started on
 * the application run on the test thread; HTTP callbacks arrive on OkHttp threads, Retrofit's on the
 * (paused) main looper, so waiting always idles the looper and drains new services.
 */
public final class StandIn {
    public static final String ACTION_PREFIX = "com.garnenix.membersapp.common.MMMIntentService.";
    private static final long WAIT_MS = 10_000;
    private static final Set<Intent> seen = Collections.newSetFromMap(new IdentityHashMap<>());

    private StandIn() { }

    /** Starts (once) and resets the stand-in; the app reads the same settings file; prefs, User and tokens cleared. */
    public static StandInServer server() {
        StandInServer s = StandInServer.start();
        s.reset();
        try {
            String json = new String(Files.readAllBytes(s.settings().file), "UTF-8");
            EnvironmentUtils.configEnvironments = JsonUtils.getGsonInstance().fromJson(json, ConfigEnvironments.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        EnvironmentUtils.Environment.setProdEnvironment();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        RestApiManager.setUserToken(null);
        RestApiManager.setRefreshToken(null);
        RestApiManager.setUserTokenExpirationTime(0);
        User.clearInstance();
        seen.clear();
        // Each test has a new Application, while the cached Retrofit instances keep the first one's context: they are dropped.
        for (String name : new String[]{"retrofitOAuth", "retrofitClient", "retrofitUser"}) {
            try {
                Field field = RetrofitClientInstance.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return s;
    }

    /** Signs in through MMMIntentService.startActionLoginUser; fails unless userLogin gives 4. */
    public static void signIn(String username, String password) {
        MMMIntentService.startActionLoginUser(RuntimeEnvironment.getApplication(), username, password);
        runServices();
        Intent done = awaitBroadcast("userLogin");
        assertEquals("userLogin result (" + done.getStringExtra("result_error_description") + ")", 4, done.getIntExtra("result", -1));
    }

    /** Runs every IntentService started on the application, until none is pending. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildIntentService(type, next).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next unseen broadcast "…MMMIntentService.<name>", waiting up to 10 s; fails otherwise. */
    public static Intent awaitBroadcast(String name) {
        long end = System.currentTimeMillis() + WAIT_MS;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            for (Intent i : new ArrayList<>(app.getBroadcastIntents())) {
                if ((ACTION_PREFIX + name).equals(i.getAction()) && seen.add(i)) {
                    // A broadcast sent from an HttpUtils handler on OkHttp's thread is listed before its delivery
                    // is posted to the main looper; OkHttp ends the call only after the handler has returned.
                    while (httpUtilsDispatcher().runningCallsCount() > 0) {
                        if (System.currentTimeMillis() > end) fail("HttpUtils calls still running after " + WAIT_MS + " ms");
                        pause();
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    return i;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("no broadcast " + name + " within " + WAIT_MS + " ms; sent: " + actions(app.getBroadcastIntents()));
            }
            pause();
        }
    }

    /** The dispatcher of HttpUtils' one OkHttpClient, on whose threads its handlers run. */
    private static Dispatcher httpUtilsDispatcher() {
        try {
            Field field = HttpUtils.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            return ((OkHttpClient) field.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper and runs started services until done holds, for up to 10 s; fails otherwise. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (System.currentTimeMillis() > end) fail("timed out");
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail("interrupted");
        }
    }

    private static List<String> actions(List<Intent> intents) {
        List<String> out = new ArrayList<>();
        for (Intent i : new ArrayList<>(intents)) out.add(i.getAction());
        return out;
    }
}
