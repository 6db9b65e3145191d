package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Auth;
import standin.server.StandInServer;

/**
 * The start command (README "Start"): with the stand-in server running, launches SplashActivity
 * the way the launcher does, goes through client authorization and settings 101/103 to the login
 * screen, and prints what that screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsAndShowsTheLoginScreen() {
        StandInServer server = StandIn.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = awaitStarted(LoginActivity.class);
        assertEquals(1, server.state().tokens.values().stream().filter(t -> t.kind() == Auth.Kind.CLIENT).count());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Screen: " + login.getTitle());
        print(login.getWindow().getDecorView());
        assertEquals(login.getString(R.string.login_title), login.getTitle().toString());

        // From a notification, with a PIN set and no token (the member's session expired): the start check still leads to Login.
        StandIn.signIn("ana.rivera", "Member#101");
        Activity pin = Robolectric.buildActivity(MMMActivity.class).setup().get();
        for (char digit : "12341234".toCharArray()) pin.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        assertTrue(PinLockActivity.isPinSet(pin));
        Helper.cleanUserToken(pin);
        Robolectric.buildActivity(SplashActivity.class, new Intent(launch).putExtra("notificationTypeId", "3")).setup();
        awaitStarted(LoginActivity.class);
    }

    /** Prints each shown text view: its text, or its hint when empty. */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
            if (shown != null && shown.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Idles the app (looper, services) until it starts an activity of that type; other starts are dropped. */
    static Intent awaitStarted(Class<? extends Activity> type) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIn.runServices();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) return started;
            }
            if (System.currentTimeMillis() > end) fail("no " + type.getSimpleName() + " started");
            pause();
        }
    }

    /** Idles the app until a dialog is showing, and returns it. */
    static Dialog awaitDialog() {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIn.runServices();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) return dialog;
            if (System.currentTimeMillis() > end) fail("no dialog shown");
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
