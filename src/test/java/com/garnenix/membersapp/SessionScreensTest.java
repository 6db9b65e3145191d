/*
 * Robolectric tests that run the session features of the app against StandInServer: PIN creation,
 * unlocking and lockout, terms, logout, caregiver read-only mode, settings, the SOS button and
 * Bluetooth beacon, and push notifications. setUp resets the static state the app keeps between
 * tests: PIN lock, attempt counter, caregiver member, dialog and toast shadows, and the lock's
 * started-screens count. Helpers type PIN digits, fetch the latest showing dialog, press
 * AlertDialog buttons and find the next started activity of a class. homeWithPin opens Home,
 * creates the PIN and answers the terms. relock stops a screen so the lock engages, then restarts
 * it to show the PIN screen again.
 */
package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.messageActivities.MessagesListActivity;
import com.garnenix.membersapp.model.CheckAppInstall;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.userActivities.userHealthActivities.EncounterDetailActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixderen.pinlocklib.PinLockActivity;
import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.ApiClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.server.StandInServer;

/** Issue 6: PIN lock, terms, logout, settings, SOS button and push on the running app. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest {

    /**
     * Robolectric's application for the current test; every preference, permission and
     * started-activity check goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        PinLockActivity.logout(app);
        // The wrong-PIN counter is static; reset here, earlier tests' failures would count toward
        // a lockout.
        MMMActivity.pinCodeAttempts = 0;
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Clearing the shadows means getLatestDialog, showedToast and shownToastCount see only
        // this test's dialogs and toasts.
        ShadowDialog.reset();
        ShadowToast.reset();
        // Screens of earlier tests in this JVM were never stopped: the lock's started-screens count starts from none.
        Field started = PinLockActivity.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(null, 0);
    }


    /**
     * Digit keys are found by a tag equal to the digit; the looper runs once after the last digit,
     * so the lock handles the whole entry first.
     */
    private static void type(PinLockActivity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            screen.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Runs pending work first, so a dialog posted by the last action is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Dialog d, int which) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> type) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Skips any started intent of another class, or one with no component, until one for the
        // class asked for turns up; null means the queue ran out, and the assertion fails.
        while (started != null && !type.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName(), started);
        return started;
    }

    private void sosMember() {
        // These flags make the SOS button visible on Home and Login, as the SOS tests check.
        Helper.setIsMember(app, true);
        Helper.setSosEnabled(app, true);
        Helper.setSosTriggerTime(app, "1");
    }

    /** Opens Home (signed in, no PIN) and creates the PIN 1234; then the terms, accepted or declined. */
    private ActivityController<HomeActivity> homeWithPin(Intent intent, boolean acceptTerms) {
        // Read before Home is built, because accepting the terms stores acceptTerms as true; once
        // it is set, no terms dialog appears.
        boolean asked = !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("acceptTerms", false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Eight digits: the PIN 1234 entered, then entered again to confirm it.
        type(home.get(), "12341234");
        if (!asked) return home; // accepted once on this device
        Dialog terms = dialog();
        assertEquals(app.getString(R.string.terms_message), message(terms));
        press(terms, acceptTerms ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        return home;
    }

    private static void close(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    private static void relock(ActivityController<? extends PinLockActivity> screen) {
        // Stopping the screen locks the app, as going to the background does.
        screen.pause().stop();
        assertEquals(PinLockActivity.State.LOCKED, PinLockActivity.getState());
        // Restarting the screen brings the lock back, so the next typed digits go to the PIN
        // screen.
        screen.restart().resume();
    }

    @Test
    public void pinIsCreatedAfterLoginThenUnlocksAfterOneWrongPin() throws Exception {
        StandIn.signIn("ana.rivera", "Member#101");
        ActivityController<HomeActivity> home = homeWithPin(null, true);
        // After PIN creation, the refresh token is kept in the lock's secure storage.
        assertTrue(PinLockActivity.containsSecureValue(app, "user-refresh-token"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acceptTerms", false));
        String refresh = RestApiManager.getRefreshToken();

        relock(home);
        // Clearing the in-memory token and user means both must be restored from secure storage
        // when the PIN unlocks.
        RestApiManager.setRefreshToken(null);
        User.clearInstance();
        type(home.get(), "0000");
        // One wrong entry counts one attempt and keeps the lock closed.
        assertEquals(1, MMMActivity.pinCodeAttempts);
        assertFalse(PinLockActivity.isUnlocked());
        type(home.get(), "1234");
        // A correct PIN resets the counter to zero.
        assertEquals(0, MMMActivity.pinCodeAttempts);
        assertEquals(refresh, RestApiManager.getRefreshToken());
        assertEquals("ana.rivera", User.getInstance().getUsername());
        RecyclerView menu = home.get().findViewById(R.id.rv_home);
        // The profile and menu load over the network after the unlock, so the test polls for them.
        StandIn.waitFor(() -> User.getInstance().getDisplayName() != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
    }

    @Test
    public void threeWrongPinsLogTheUserOut() {
        StandIn.signIn("ana.rivera", "Member#101");
        ActivityController<HomeActivity> home = homeWithPin(null, true);
        relock(home);
        // Three wrong four-digit entries reach the lockout.
        type(home.get(), "000011112222");
        Dialog lockout = dialog();
        assertEquals(app.getString(R.string.invalidPinMessage), message(lockout));
        // The user token is already gone while the lockout dialog is still showing.
        assertNull(Helper.getUserToken(app));
        press(lockout, DialogInterface.BUTTON_POSITIVE);
        next(LoginActivity.class);
        assertFalse(PinLockActivity.isPinSet(app));
        assertTrue(home.get().isFinishing());
        assertEquals(0, MMMActivity.pinCodeAttempts);
    }

    @Test
    public void pinIsChangedFromTheSettings() throws Exception {
        StandIn.signIn("ana.rivera", "Member#101");
        homeWithPin(null, true);
        SettingsFragment settings = settings();
        // The change-PIN preference starts ChangePinActivity; its intent is taken from the started
        // queue to build that screen.
        settings.findPreference("prefChangePin").performClick();
        ActivityController<ChangePinActivity> change = Robolectric.buildActivity(ChangePinActivity.class, next(ChangePinActivity.class)).setup();
        // A wrong current PIN toasts the failure.
        type(change.get(), "9999");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.changePinFail)));
        // Twelve digits, three four-digit entries, beginning with the correct current PIN.
        type(change.get(), "123456785678");
        // The count can be exact because setUp reset the toast shadow.
        assertEquals(2, ShadowToast.shownToastCount()); // the failure's, then one success toast
        assertEquals(app.getString(R.string.changePinSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(change.get().isFinishing());
        // The refresh token is still readable after the PIN change.
        assertNotNull(PinLockActivity.readSecureValue("user-refresh-token", app)); // kept under the new PIN
    }

    @Test
    public void declinedTermsLogOutAfterThePushPrompt() {
        // With the first-login flag set, Home asks about push notifications before the PIN; the
        // flag is cleared as soon as it asks.
        Helper.setFirstLogin(app, true);
        StandIn.signIn("ana.rivera", "Member#101");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog prompt = dialog();
        assertEquals(app.getString(R.string.push_notification), message(prompt));
        assertFalse(Helper.isFirstLogin(app));
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        // Declining the prompt stores notifications as off.
        assertFalse(Helper.getNotificationStatus(app));

        type(home.get(), "12341234");
        // The PIN is created, then the negative button declines the terms.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        next(LoginActivity.class);
        assertNull(Helper.getUserToken(app));
        assertNull(User.getInstance().getUsername());
        assertFalse(PinLockActivity.isPinSet(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acceptTerms", false));
        // Declining the terms logs out fully: token, username, PIN and terms acceptance are all
        // cleared, and Home finishes.
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void logoutFromHomeFromThePinScreenAndOnAnExpiredSession() {
        StandIn.signIn("ana.rivera", "Member#101");
        ActivityController<HomeActivity> first = homeWithPin(null, true);
        StandIn.runServices(); // Home's own calls go out while the session lasts
        HomeActivity home = first.get();
        Button logout = home.findViewById(R.id.logoutTopLeftBtn);
        assertEquals(app.getString(R.string.home_logOut_top_left_corner), logout.getText().toString());
        logout.performClick();
        Dialog confirm = dialog();
        assertEquals(app.getString(R.string.logout_confirm_message), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        next(LoginActivity.class);
        // A confirmed logout clears the PIN and the token, opens Login, and finishes Home.
        assertTrue(home.isFinishing() && !PinLockActivity.isPinSet(app) && Helper.getUserToken(app) == null);
        close(first);

        sosMember();
        StandIn.signIn("luis.ortiz", "Member#102");
        ActivityController<HomeActivity> luis = homeWithPin(null, true);
        StandIn.runServices();
        // With SOS enabled, signing in also starts an SOS session under the member's username.
        assertEquals("luis.ortiz", ApiClient.getIdUser(app));
        relock(luis);
        // The PIN screen has its own logout button, used here while the app is locked.
        luis.get().findViewById(com.ixderen.pinlocklib.R.id.pinlock_logout).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        next(LoginActivity.class);
        assertNull(ApiClient.getIdUser(app)); // the SOS session ended too
        assertTrue(luis.get().isFinishing() && !PinLockActivity.isPinSet(app) && Helper.getUserToken(app) == null);

        // The user token expired and the server refuses the refresh token: clientAuthorization 7.
        close(luis);
        StandIn.signIn("ana.rivera", "Member#101");
        ActivityController<HomeActivity> ana = homeWithPin(null, true);
        StandIn.runServices();
        // A negative lifetime makes the user token expired, and the refresh token is replaced by
        // one the server refuses.
        Helper.setUserToken(app, Helper.getUserToken(app), -1000, "revoked-refresh-token");
        // A service call that needs the token is started, so the app has to try to refresh it.
        MMMIntentService.startActionUserSecurityQuestion(app);
        assertEquals(7, StandIn.awaitBroadcast("clientAuthorization").getIntExtra("result", 0));
        // Idling runs the app's reaction to the broadcast, which sends the user to Login.
        shadowOf(Looper.getMainLooper()).idle();
        next(LoginActivity.class);
        StandIn.waitFor(() -> ana.get().isFinishing() && !PinLockActivity.isPinSet(app) && Helper.getUserToken(app) == null);
    }

    @Test
    public void caregiverGoesBackFromTheReadOnlyView() {
        StandIn.signIn("carmen.diaz", "Caregiver#103");
        // Loads the caregiver's members from the server, so a beneficiary id can be chosen.
        MMMIntentService.startActionGetMyMembers(app);
        StandIn.awaitBroadcast("getMyMembers");
        String caregiver = User.getInstance().getDisplayName();
        Beneficiary member = User.getInstance().getMembers().get(0);
        CaregiverManager.getInstance().setMemberProfileId(member.getBeneficiaryProtectedId(), app);
        // The name is overwritten so the check below can show the caregiver's own name was
        // restored on exit.
        User.getInstance().setDisplayName("Viewed member");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = home.findViewById(R.id.header_view_read_only_layout);
        // Tapping the read-only header shows its exit control.
        header.findViewById(R.id.main_cont).performClick();
        assertEquals(View.VISIBLE, header.findViewById(R.id.exit_cont).getVisibility());
        header.findViewById(R.id.exit_cont).performClick();
        // Leaving the read-only view opens Home again in the caregiver's own view.
        next(HomeActivity.class);
        assertFalse(CaregiverManager.getInstance().isInReadOnlyMode());
        assertEquals(caregiver, User.getInstance().getDisplayName());

        CaregiverManager.getInstance().setMemberProfileId(member.getBeneficiaryProtectedId(), app);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In read-only mode, the top-left button reads go back instead of logout.
        Button back = again.findViewById(R.id.logoutTopLeftBtn);
        assertEquals(app.getString(R.string.home_goBack), back.getText().toString());
        back.performClick();
        assertTrue(again.isFinishing());
        assertNotNull(Helper.getUserToken(app)); // going back is no logout
    }

    private SettingsFragment settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity puts its settings fragment in android.R.id.content.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsSaveEachChoice() {
        sosMember();
        StandIn.signIn("luis.ortiz", "Member#102");
        SettingsFragment settings = settings();
        ListPreference language = settings.findPreference("mmm-language-notif");
        // The language preference gets its value from the server asynchronously.
        StandIn.waitFor(() -> language.getValue() != null);
        assertEquals("es", language.getValue()); // the server's "es-US", pre-selected in the list
        assertEquals(app.getString(R.string.language_es_long), language.getSummary().toString());
        // callChangeListener runs the preference's change handler as a user choice would, which
        // saves the choice to the server.
        language.callChangeListener("en");
        StandIn.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.notification_language_successful_change)));
        assertTrue(server.state().records("userSettings").toString().contains("en-US"));
        assertEquals(app.getString(R.string.language_en_long), language.getSummary().toString());

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        settings.findPreference("AskSecurityQuestion").performClick();
        // The same preference is clicked twice, and each click flips the stored value.
        assertTrue(defaults.getBoolean("AskSecurityQuestion", false));
        settings.findPreference("AskSecurityQuestion").performClick();
        assertFalse(defaults.getBoolean("AskSecurityQuestion", true));
        SwitchPreference push = settings.findPreference("pref_key_push_notifications");
        assertTrue(push.isChecked()); // no stored answer: on, as Helper.getNotificationStatus reads it
        push.performClick();
        assertFalse(Helper.getNotificationStatus(app));
        settings.findPreference("preftFontSize").performClick();
        // The font size entry opens the system display settings.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The SOS options are kept in their own preferences file, named settings.
        SharedPreferences sos = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertTrue(settings.findPreference("mmm_alerta_key").isVisible());
        settings.findPreference("pref_key_fall_detection").performClick();
        assertTrue(sos.getBoolean("enableFallDetection", false));
        settings.findPreference("pref_key_fall_detection").performClick();
        assertFalse(sos.getBoolean("enableFallDetection", true));

        // Beacon: enable, pair the button found nearby, then the beacon service scans for it.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The adapter is turned on and permissions are granted, so the beacon screen can start a
        // BLE scan.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        settings.findPreference("prefPairIBeacon").performClick();
        ActivityController<AlertaBeaconActivity> screen = Robolectric.buildActivity(AlertaBeaconActivity.class, next(AlertaBeaconActivity.class)).setup();
        AlertaBeaconActivity beacon = screen.get();
        ((CompoundButton) beacon.findViewById(R.id.sw_enable_beacon)).setChecked(true);
        assertTrue(sos.getBoolean("enableBeacon", false));
        beacon.findViewById(R.id.btn_start_process).performClick();
        // The first dialog is the wait; dismissing it ends the wait early, and the pairing list
        // follows.
        dialog().dismiss(); // the 10-second wait ends
        Dialog pairing = dialog();
        // The scan result goes to the screen's registered callback with a fixed device address and
        // a signal of -50.
        ScanCallback scan = shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(0, new ScanResult(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:01"), null, -50, 0));
        ((android.app.AlertDialog) pairing).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        beacon.onWindowFocusChanged(true);
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().size());

        // The screen goes (a rotation) during the 10-second wait: its dialog is left alone, no pairing opens on it.
        beacon.findViewById(R.id.btn_start_process).performClick();
        Dialog wait = dialog();
        screen.pause().stop().destroy();
        // Real time slightly past the ten-second wait, so any delayed step of the destroyed screen
        // would already have run; this makes the test take over ten seconds.
        try { Thread.sleep(10_500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the wait dialog, so no pairing dialog was opened on the
        // destroyed screen.
        assertTrue(ShadowDialog.getLatestDialog() == wait);
    }

    @Test
    public void languageSavedAfterTheSettingsClosed() {
        StandIn.signIn("luis.ortiz", "Member#102");
        // The dispatcher of the user Retrofit client shows whether the save request is still in
        // flight after the screen is gone.
        Dispatcher calls = ((OkHttpClient) RetrofitClientInstance.getRetrofitUserInstance(app).callFactory()).dispatcher();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListPreference language = ((SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("mmm-language-notif");
        StandIn.waitFor(() -> language.getValue() != null);
        language.callChangeListener("en"); // saved, while the screen closes
        screen.pause().stop().destroy();
        // Waits until no call is running, so the save has finished before the server records are
        // checked.
        StandIn.waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state().records("userSettings").toString().contains("en-US"));
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (0,0) with both times set to now.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the SOS button and lifts the finger at once: the countdown shows, then closes, and no sending
     * stage follows. No idling between the two, since idling lets the countdown's animation run the clock on.
     */
    private static void pressAndRelease(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing() && countdown.findViewById(R.id.textViewTime2) != null);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        elapse(3000);
        assertFalse(countdown.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == countdown);
    }

    private static void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sosPressAndHoldSendsTheAlarm() {
        sosMember();
        Helper.setLastUserIdLog(app, 102);
        StandIn.signIn("luis.ortiz", "Member#102");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View sos = home.findViewById(R.id.sos_ibutton);
        assertEquals(View.VISIBLE, sos.getVisibility());
        touch(sos, MotionEvent.ACTION_DOWN);
        // The first touch finds the permissions missing and asks for them.
        assertEquals(app.getString(R.string.mmm_alerta_permissions_message), message(dialog()));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BODY_SENSORS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A simulated GPS fix gives the alarm a location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.2341);
        location.setLongitude(-66.0485);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);

        // Released before the countdown ends: the countdown closes and nothing is sent.
        pressAndRelease(sos);

        // Held: the countdown, then the sending countdown (with its cancel button), then the alarm.
        touch(sos, MotionEvent.ACTION_DOWN);
        // The countdown runs only as the clock moves, so each poll advances 100 ms until the sent
        // toast appears.
        StandIn.waitFor(() -> {
            elapse(100);
            return ShadowToast.showedToast(app.getString(R.string.alert_sent));
        });
        boolean sending = false;
        // The sending countdown is the dialog with the cancel button; by the time the alarm is
        // sent, it has closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) sending |= d.findViewById(R.id.btn_cancel_alert) != null && !d.isShowing();
        assertTrue(sending);
        assertEquals(1, server.state().records("sosAlarms").size());

        // The Bluetooth button after an app start, its beacon screen never opened: the module sends the alarm itself.
        ClientFunctions.callbackBluetooth = null;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Beacon enabled, plus a stored button address, lets Home scan for that button on start.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enableBeacon", true).commit();
        app.getSharedPreferences("melmelorBluetooth", Context.MODE_PRIVATE).edit().putString("buttonAddress", "AA:BB:CC:DD:EE:01").commit();
        // A new Home starts the scan whose callback receives the button's result below.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(0, new ScanResult(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:01"), null, -50, 0));
        StandIn.waitFor(() -> server.state().records("sosAlarms").size() == 2);
        assertEquals(5, server.state().records("sosAlarms").get(1).getAsJsonObject().get("method").getAsInt());

        // The same button on Login (a member used this device) and on the PIN screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pressAndRelease(login.findViewById(R.id.sos_ibutton));
        // The PIN lock's optional button sits in Home's window and, with SOS enabled, is shown as
        // an SOS button.
        View pinButton = home.getWindow().getDecorView().findViewById(com.ixderen.pinlocklib.R.id.pinlock_optional_button);
        assertEquals(View.VISIBLE, pinButton.getVisibility());
        pressAndRelease(pinButton);

        // Once the beacon screen was opened, it goes through ClientFunctions.callbackBluetooth.
        Robolectric.buildActivity(AlertaBeaconActivity.class).setup();
        ClientFunctions.callbackBluetooth.callbackReturn();
        StandIn.waitFor(() -> server.state().records("sosAlarms").size() == 3);
        StandIn.waitFor(() -> ShadowToast.shownToastCount() >= 2);

        // No SOS for the member: no button.
        Helper.setSosEnabled(app, false);
        assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.sos_ibutton).getVisibility());

        // The companion app's store page opens once.
        shadowOf(app).clearNextStartedActivities();
        new CheckAppInstall().runPlayStore(app);
        // Exactly one activity was started: the first read finds it and the second finds nothing.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static RemoteMessage push(String title, String... data) {
        Bundle bundle = new Bundle();
        // With a title, the gcm.n keys give the message a notification part with a title and body;
        // without one, only data pairs are sent.
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", title + " body");
        }
        // Data arrives as alternating key and value arguments, so an odd count throws.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    private Notification shown(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing title into the text null, so such notifications never
            // match.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void pushesAreShownAndTheTokenRegistersTheDevice() {
        MMMFirebaseMessagingService service = Robolectric.buildService(MMMFirebaseMessagingService.class).create().get();
        // The token is stored in the default preferences and registered on a later sign-in.
        service.onNewToken("fcm-token-1");
        service.onMessageReceived(push("Rate your visit", "notificationTypeId", "18", "referenceId", "E-7", "title", "Rate your visit", "body", "How was it?"));
        // The last saved intent is the screen the tap opens; the earlier ones form its back stack.
        Intent[] stack = shadowOf(shown("Rate your visit").contentIntent).getSavedIntents();
        Intent target = stack[stack.length - 1];
        assertEquals(EncounterDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("E-7", target.getStringExtra("encounterId"));
        // A data-only message with these keys is passed to the SOS SDK, which shows its own
        // notification.
        service.onMessageReceived(push(null, "type", "usergroupconnect", "idUser", "ana.rivera", "idGroup", "7"));
        shown(app.getString(com.melmelor.module.R.string.push_title_2)); // handed on to the SOS SDK
        int shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        service.onMessageReceived(push(null, "notificationTypeId", "20", "title", "Lab", "message", "no type"));
        // The notification count is unchanged, so this message was neither shown by the app nor
        // passed to the SDK.
        assertEquals(shown, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size()); // not the SDK's
        service.onMessageReceived(push("Lab S-1", "notificationTypeId", "20", "referenceId", "S-1", "title", "Lab S-1", "body", "Ready"));
        service.onMessageReceived(push("Lab S-2", "notificationTypeId", "20", "referenceId", "S-2", "title", "Lab S-2", "body", "Ready"));
        // Each lab push keeps the reference it was built with, so the second does not overwrite
        // the first one's target.
        stack = shadowOf(shown("Lab S-1").contentIntent).getSavedIntents(); // each keeps its own result
        assertEquals("S-1", stack[stack.length - 1].getStringExtra("sampleID"));
        service.onMessageReceived(push("No type", "referenceId", "S-3")); // opens Home
        stack = shadowOf(shown("No type").contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());

        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("firebase-token", null));
        StandIn.signIn("ana.rivera", "Member#101");
        // Signing in sends the stored token to the server's device records.
        StandIn.waitFor(() -> server.state().records("devices").toString().contains("fcm-token-1"));

        MessagesListActivity list = inbox(service, "New message"); // nothing loaded yet
        StandIn.waitFor(() -> rows(list).getCount() > 0);
        // The subtitle shows the server's unread count for this member.
        assertEquals(app.getString(R.string.messages_unread_messages, 12), list.<TextView>findViewById(R.id.activity_subtitle).getText().toString());
        assertEquals(View.VISIBLE, list.getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action).getVisibility()); // Edit

        // A message that arrives after the list was loaded: its push shows it on top, with the current count.
        JsonObject arrived = server.state().records("messages").get(0).getAsJsonObject().deepCopy();
        arrived.addProperty("userMessageProtectedId", "um-arrived");
        arrived.addProperty("title", "Just arrived");
        arrived.addProperty("createdDate", "2026-01-01T08:00:00");
        server.state().records("messages").add(arrived);
        MessagesListActivity again = inbox(service, "Another message");
        StandIn.waitFor(() -> "Just arrived".equals(((UserMessage) rows(again).getItem(0)).getTitle()));
        assertEquals(app.getString(R.string.messages_unread_messages, 13), again.<TextView>findViewById(R.id.activity_subtitle).getText().toString());

        // After a logout and another member's sign-in, the push shows only that member's messages.
        again.onLogout();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.signIn("luis.ortiz", "Member#102");
        MessagesListActivity luis = inbox(service, "Message for Luis");
        // Right after opening, the list is empty, so the previous member's messages are not shown
        // while the new ones load.
        assertEquals(0, rows(luis).getCount());
        StandIn.waitFor(() -> rows(luis).getCount() == 7);
        assertEquals(app.getString(R.string.messages_unread_messages, 4), luis.<TextView>findViewById(R.id.activity_subtitle).getText().toString());
    }

    /** The inbox opened from a push's notification. */
    private MessagesListActivity inbox(MMMFirebaseMessagingService service, String title) {
        // Type 3 opens the inbox; the screen is built from the last intent of the notification's
        // stack.
        service.onMessageReceived(push(title, "notificationTypeId", "3"));
        Intent[] stack = shadowOf(shown(title).contentIntent).getSavedIntents();
        return Robolectric.buildActivity(MessagesListActivity.class, stack[stack.length - 1]).setup().get();
    }

    private static android.widget.Adapter rows(MessagesListActivity list) {
        return list.<ListView>findViewById(R.id.messagesList).getAdapter();
    }

    private static Intent tapped(String type, String reference) {
        // A launcher intent to Splash carrying the push extras, as a tapped notification delivers
        // them.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("notificationTypeId", type).putExtra("referenceId", reference);
    }

    @Test
    public void tappedPushOpensItsTargetWithATokenAndAfterThePin() {
        StandIn.signIn("ana.rivera", "Member#101");
        Robolectric.buildActivity(SplashActivity.class, tapped("20", "S-55")).setup();
        ActivityController<HomeActivity> first = homeWithPin(next(HomeActivity.class), true);
        // Splash forwards the extras to Home, which opens the lab result once the PIN has been
        // created.
        assertEquals("S-55", next(LabResultDetailActivity.class).getStringExtra("sampleID"));
        close(first); // the app went to the background: locked

        Robolectric.buildActivity(SplashActivity.class, tapped("19", "E-9")).setup();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class)).setup();
        // While locked, Home starts nothing; the target opens only after the PIN.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(home.get(), "1234");
        Intent encounter = next(EncounterDetailActivity.class);
        assertEquals("E-9", encounter.getStringExtra("encounterId"));
        // The type arrives at the detail screen as an int.
        assertEquals(19, encounter.getIntExtra("notificationTypeId", 0));
        relock(home); // unlocked again later: the notification is not opened again
        type(home.get(), "1234");
        // Drains every started intent, so none of them is a second encounter opening.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(EncounterDetailActivity.class.getName()));
        }
    }

    @Test
    public void tappedPushWithNoTokenGoesThroughLogin() {
        // Set up for a returning member, so that signing in below goes on to Home.
        Helper.setLastUserIdLog(app, server.state().member("ana.rivera").userId);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AskSecurityQuestion", false).commit();
        Helper.setSecurityQuestionExpirationDate(app, "90");
        Robolectric.buildActivity(SplashActivity.class, tapped("18", "E-3")).setup().pause(); // covered by the Login it starts
        StandIn.awaitBroadcast("clientAuthorization"); // its start check's first call ends; paused, it goes no further
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("ana.rivera");
        ((EditText) login.findViewById(R.id.password)).setText("Member#101");
        login.findViewById(R.id.sign_in_button).performClick();
        // Waits for Login's sign-in to start Home, then returns that intent with the push extras
        // still on it.
        Intent toHome = StartApp.awaitStarted(HomeActivity.class);
        assertEquals("18", toHome.getStringExtra("notificationTypeId"));
        // Opening Home with that intent and creating the PIN leads on to the encounter.
        homeWithPin(toHome, true);
        assertEquals("E-3", next(EncounterDetailActivity.class).getStringExtra("encounterId"));
    }
}
