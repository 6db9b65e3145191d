/*
 * Exercises PinLockActivity through a Host subclass that writes each PinLockInt callback into
 * calls, so tests compare the exact callback sequence. Digits are typed by clicking views whose
 * tag is the digit character. setUp clears any stored pin with logout. relock pauses and stops the
 * controller, expects the static state to be LOCKED, then restarts it. Typing a pin twice creates
 * it, and typing it once unlocks. After startPinChange, a single digit stream carries the old pin,
 * the new pin and its confirmation.
 */
package com.ixderen.pinlocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderen.pinlocklib.model.OptionalButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {

    /** A host screen that records the lock's callbacks and offers a visible optional button. */
    public static class Host extends PinLockActivity implements PinLockActivity.PinLockInt {
        /**
         * Callback names in arrival order, with the pin appended on success.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Touch events forwarded from the optional button, counted by its listener.
         */
        int touches;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            // Registering this host as the callback target is what fills calls.
            setCallBackInt(this);
        }

        public void onPinSucceed(String pin) { calls.add("succeed " + pin); }
        public void onPinCreated() { calls.add("created"); }
        public void onPinFail() { calls.add("fail"); }
        public void onLogout() { calls.add("logout"); }
        public void onPinChangeSucceed() { calls.add("changed"); }
        public void onPinChangeCancel() { calls.add("change cancel"); }
        public void onPinChangeFail() { calls.add("change fail"); }

        public void onShowButton() {
            OptionalButton button = new OptionalButton();
            button.setVisible(true);
            button.setPaddingTop(12);
            // The listener increments first, so it always returns true and every touch is counted
            // and consumed.
            button.setOnTouchListener((v, event) -> ++touches > 0);
            setOptionalButton(button);
        }
    }

    private ActivityController<Host> controller;

    @Before
    public void setUp() {
        // logout also removes stored secure values, as the last secure-value test shows, so every
        // test starts with no pin.
        PinLockActivity.logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Relies on open having set controller, which every test does through open or openWithPin.
        controller.pause().stop().destroy();
    }

    private Host open() {
        controller = Robolectric.buildActivity(Host.class).setup();
        return controller.get();
    }

    private Host openWithPin(String pin) {
        Host host = open();
        // The pin typed twice is entry plus confirmation, the sequence that creates it.
        type(host, pin + pin);
        return host;
    }

    /** Sends the app to the background and back, which locks it. */
    private void relock() {
        controller.pause().stop();
        assertEquals(PinLockActivity.State.LOCKED, PinLockActivity.getState());
        controller.restart().resume();
    }

    private static void type(Host host, String digits) {
        for (char digit : digits.toCharArray()) {
            // A digit with no matching tagged view makes findViewWithTag return null, and the
            // click then throws.
            host.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void createsAPinThenUnlocksWithIt() {
        Host host = open();
        assertFalse(PinLockActivity.isPinSet(host));
        // "1234" entered and confirmed: only "created" is reported, and the screen hides without a
        // "succeed" call.
        type(host, "12341234");
        assertTrue(PinLockActivity.isPinSet(host) && PinLockActivity.isUnlocked());
        assertEquals(View.GONE, host.findViewById(R.id.pinlock_screen).getVisibility());

        relock();
        assertEquals(View.VISIBLE, host.findViewById(R.id.pinlock_screen).getVisibility());
        type(host, "1234");
        assertEquals(Arrays.asList("created", "succeed 1234"), host.calls);
        assertTrue(PinLockActivity.isUnlocked());
        assertEquals(View.GONE, host.findViewById(R.id.pinlock_screen).getVisibility());
    }

    @Test
    public void mismatchedConfirmationStartsOver() {
        Host host = open();
        // "1234" then a mismatched "5678" stores no pin. The next "4321" pair starts a fresh
        // creation and succeeds.
        type(host, "12345678");
        assertFalse(PinLockActivity.isPinSet(host));
        type(host, "43214321");
        assertEquals(Arrays.asList("created"), host.calls);
    }

    @Test
    public void threeWrongPinsEachFail() {
        Host host = openWithPin("1234");
        relock();
        // Three four-digit attempts, 0000, 1111 and 9999, each report "fail", and the lock stays
        // closed.
        type(host, "000011119999");
        assertEquals(Arrays.asList("created", "fail", "fail", "fail"), host.calls);
        assertFalse(PinLockActivity.isUnlocked());
    }

    @Test
    public void logoutControlCallsOnLogout() {
        Host host = openWithPin("1234");
        relock();
        host.findViewById(R.id.pinlock_logout).performClick();
        assertEquals(Arrays.asList("created", "logout"), host.calls);
    }

    @Test
    public void changesThePinAndKeepsSecureValues() throws Exception {
        Host host = openWithPin("1234");
        PinLockActivity.storeSecureValue("user-refresh-token", "token-1", host);
        host.startPinChange();
        // Old pin 1234, then new pin 5678, then its confirmation 5678.
        type(host, "123456785678");
        assertEquals(Arrays.asList("created", "changed"), host.calls);
        assertEquals("token-1", PinLockActivity.readSecureValue("user-refresh-token", host));

        relock();
        // After the change the old 1234 fails and 5678 unlocks.
        type(host, "12345678");
        assertEquals(Arrays.asList("created", "changed", "fail", "succeed 5678"), host.calls);
        assertEquals("token-1", PinLockActivity.readSecureValue("user-refresh-token", host));
    }

    @Test
    public void wrongOldPinFailsTheChangeAndCancelEndsIt() {
        Host host = openWithPin("1234");
        host.startPinChange();
        type(host, "9999");
        // During a change the logout control cancels: the wrong old pin has already reported
        // "change fail", and this reports "change cancel" and hides the lock screen.
        host.findViewById(R.id.pinlock_logout).performClick();
        assertEquals(Arrays.asList("created", "change fail", "change cancel"), host.calls);
        assertEquals(View.GONE, host.findViewById(R.id.pinlock_screen).getVisibility());
    }

    @Test
    public void secureValueReadsBackOnlyUnderTheRightPin() throws Exception {
        Host host = openWithPin("1234");
        PinLockActivity.storeSecureValue("user-refresh-token", "token-1", host);
        // The stored value must not appear in plain text anywhere in the "pinlock" preferences.
        assertFalse(host.getSharedPreferences("pinlock", 0).getAll().toString().contains("token-1"));

        relock();
        assertTrue(PinLockActivity.containsSecureValue(host, "user-refresh-token"));
        // The key's presence is visible while locked, but reading its value throws
        // IllegalStateException, and still does after the wrong pin 4321.
        assertThrows(IllegalStateException.class, () -> PinLockActivity.readSecureValue("user-refresh-token", host));
        type(host, "4321");
        assertThrows(IllegalStateException.class, () -> PinLockActivity.readSecureValue("user-refresh-token", host));
        type(host, "1234");
        assertEquals("token-1", PinLockActivity.readSecureValue("user-refresh-token", host));

        PinLockActivity.logout(host);
        assertFalse(PinLockActivity.isPinSet(host) || PinLockActivity.containsSecureValue(host, "user-refresh-token"));
    }

    @Test
    public void showsTheOptionalButtonAndForwardsItsTouches() {
        Host host = open();
        View button = host.findViewById(R.id.pinlock_optional_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(12, button.getPaddingTop());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 0,0 is enough to reach the host's listener once.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1, host.touches);
    }
}
