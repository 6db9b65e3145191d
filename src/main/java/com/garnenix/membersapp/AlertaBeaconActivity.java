/*
 * Lets the user switch a beacon feature on or off, pair a beacon, and have Bluetooth triggers send
 * an alarm. The switch stores its state under "enableBeacon" in the "settings" preferences, shows
 * or hides the instructions and start button, and calls initSDK when turned on or
 * stopBeaconService when turned off. With Bluetooth on and permissions granted, the start button
 * stops the service, shows a ten-second loading dialog and then the pairing popup. A reply from
 * that popup sets pairBtnWasClicked, and the next regain of window focus stops the service, shows
 * the loading dialog again and then starts the service.
 */
package com.garnenix.membersapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackBluetooth;
import com.melmelor.services.callbacks.CallbackClientReturn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.managers.MelmeLorManager;

import java.util.Timer;
import java.util.TimerTask;

public class AlertaBeaconActivity extends MMMActivity {

    /**
     * Set by any reply from the pairing popup and read in onWindowFocusChanged, which clears it
     * before acting so the restart sequence runs once per reply.
     */
    private boolean pairBtnWasClicked = false;

    SharedPreferences sharedPreferences;
    /**
     * Created once in onCreate and reused by every switch change; apply() updates the in-memory
     * values at once, so the getBoolean in onWindowFocusChanged sees a new switch state
     * immediately.
     */
    SharedPreferences.Editor editorPreferences;

    /**
     * Filled in onCreate and used later by the Bluetooth hook and the switch listener, so those
     * callbacks rely on onCreate having run first.
     */
    public FirebaseAnalytics firebaseTracker;
    private CallbackBluetooth bluetoothHook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_alerta_beacon);

        firebaseTracker = ((App) getApplication()).getDefaultTracker();

        final Button buttonStartProcess = findViewById(R.id.btn_start_process);
        final TextView textViewInstructions = findViewById(R.id.tv_instructions_pairing);
        final SwitchCompat switchEnableBeacon = findViewById(R.id.sw_enable_beacon);

        pairBtnWasClicked = false;
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        editorPreferences = sharedPreferences.edit();

        // This is a static hook, so every new instance of this screen replaces it, and onDestroy
        // clears it while it is still this screen's. Each Bluetooth trigger sends an alarm and
        // shows the server's reply as a toast.
        ClientFunctions.callbackBluetooth = bluetoothHook = new CallbackBluetooth() {

            @Override
            public void callbackReturn() {

                // Send an alarm when the Bluetooth callback fires
                CallbackClientReturn callback = new CallbackClientReturn() {
                    @Override
                    public void callbackReturn(Object message, Boolean resultOk) {

                        // Method to show Client the response (Success or Error)
                        Toast.makeText(getApplicationContext(), String.valueOf(message), Toast.LENGTH_LONG).show();

                        // Firebase event for analytics
                        firebaseTracker.logEvent("mmm_alerta_sended_via_bluetooth", null);
                    }
                };

                // The reply toast is built from the application context, so showing it does not
                // depend on this screen's window.
                ClientFunctions.sendAlarm(getApplicationContext(), callback);
            }
        };

        // Check if Beacon is enable from shared preferences
        if( sharedPreferences.getBoolean("enableBeacon", false) ) {
            textViewInstructions.setVisibility(View.VISIBLE);
            buttonStartProcess.setVisibility(View.VISIBLE);
            // The stored state is applied before the switch listener is attached further down, so
            // this setChecked writes no preference, logs no event and calls neither initSDK nor
            // stopBeaconService.
            switchEnableBeacon.setChecked(true);
            switchEnableBeacon.setText(R.string.disable_beacon);
        } else {
            textViewInstructions.setVisibility(View.GONE);
            buttonStartProcess.setVisibility(View.GONE);
            switchEnableBeacon.setChecked(false);
            switchEnableBeacon.setText(R.string.enable_beacon);
        }

        // Getting Bluetooth adapter from Android API
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Show the loading process and the Bluetooth device association popup
        // This flow works if Bluetooth is enable in the current device
        buttonStartProcess.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getDefaultAdapter returns null on a device without Bluetooth; the null check
                // comes first so isEnabled is never called on null, and both a missing and a
                // disabled adapter lead to displayDialog.
                if( bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                    // Check and ask for Bluetooth permissions
                    if( UIHelper.hasPermissions(getApplicationContext(), Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN) ) {
                        // The service is stopped before the loading dialog; in this class it is
                        // started again only through onWindowFocusChanged, once the pairing popup
                        // has replied.
                        MelmeLorManager.sharedInstance().stopBeaconService(AlertaBeaconActivity.this);
                        showLoadingForPairingBeacon(new BeaconLoadingCallback() {
                            @Override
                            public void onBeaconLoadingDismissed() {
                                MelmeLorManager.sharedInstance().showPairingPopup(AlertaBeaconActivity.this, getApplicationContext(), new CallbackClientReturn() {
                                    @Override
                                    public void callbackReturn(Object message, Boolean resultOk) {
                                        // resultOk is not checked, so a failed pairing also sets
                                        // the flag and triggers the restart sequence.
                                        pairBtnWasClicked = true;
                                    }
                                });
                            }
                        });
                    } else {
                        // This listener only asks for the permissions and retries nothing, so the
                        // user taps the button again once they are granted.
                        UIHelper.askForPermisions(getApplicationContext(), AlertaBeaconActivity.this, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
                    }

                } else {
                    // Show popup to ask user for enable Bluetooth
                    displayDialog();
                }
            }
        } );

        // Listener for switch button for enable/disable Beacon
        switchEnableBeacon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Updates shared preferences
                editorPreferences.putBoolean("enableBeacon", isChecked);
                // apply() writes to disk in the background, so the UI updates below do not wait on
                // storage.
                editorPreferences.apply();

                if( isChecked ) {
                    textViewInstructions.setVisibility(View.VISIBLE);
                    buttonStartProcess.setVisibility(View.VISIBLE);
                    switchEnableBeacon.setText(R.string.disable_beacon);

                    // Firebase event for analytics
                    firebaseTracker.logEvent("mmm_alerta_enable_beacon", null);

                    // In this class startBeaconService is called only from the focus path; the
                    // enable branch calls initSDK instead.
                    MelmeLorManager.sharedInstance().initSDK(AlertaBeaconActivity.this);
                } else {
                    textViewInstructions.setVisibility(View.GONE);
                    buttonStartProcess.setVisibility(View.GONE);
                    switchEnableBeacon.setText(R.string.enable_beacon);

                    // Firebase event for analytics
                    firebaseTracker.logEvent("mmm_alerta_disable_beacon", null);

                    MelmeLorManager.sharedInstance().stopBeaconService(AlertaBeaconActivity.this);
                }
            }
        } );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // All three must hold: a pairing reply arrived, the window has focus again, and the stored
        // setting is still on. Example: the popup replies, so the flag is true; when the popup
        // closes and focus returns, the service is stopped and the flag cleared. The loading
        // dialog then takes focus and gives it back when dismissed, but the flag is already false,
        // so this block does not run a second time.
        if( pairBtnWasClicked && hasFocus && sharedPreferences.getBoolean("enableBeacon", false) ) {
            MelmeLorManager.sharedInstance().stopBeaconService(AlertaBeaconActivity.this);
            pairBtnWasClicked = false;

            showLoadingForPairingBeacon(new BeaconLoadingCallback() {
                @Override
                public void onBeaconLoadingDismissed() {
                    // Runs only when the timer dismisses the dialog, and that dismiss is skipped
                    // once the screen is destroyed.
                    MelmeLorManager.sharedInstance().startBeaconService(AlertaBeaconActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ClientFunctions.callbackBluetooth == bluetoothHook)
            ClientFunctions.callbackBluetooth = null;
    }

    /**
     * Shows a non-cancelable loading dialog for 10 seconds and runs the given callback when it is
     * dismissed, so each pairing step waits out this delay before continuing.
     */
    private void showLoadingForPairingBeacon( final BeaconLoadingCallback callback ) {
        /*--------------------------------------------*/
        /* Creating loading dialog */
        /*--------------------------------------------*/
        final ProgressDialog progress = new ProgressDialog(this);

        progress.setTitle("");
        String loadingText = getString(R.string.checking_data);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loadingText);
        CustomTypefaceSpan typeface = new CustomTypefaceSpan("", tf);
        // The span covers the whole message, from 0 to its length; SPAN_EXCLUSIVE_INCLUSIVE would
        // also extend it over text appended at the end.
        spannableStringBuilder.setSpan(typeface, 0, loadingText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        progress.setMessage(spannableStringBuilder);
        progress.setIndeterminate(false);
        // With cancel disabled, back presses and outside taps cannot close it, so only the timer
        // dismisses it and the callback runs at most once per call.
        progress.setCancelable(false);
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onBeaconLoadingDismissed();
            }
        });
        progress.show();

        /*--------------------------------------------*/
        /* Dismissing loading after 10 seconds */
        /*--------------------------------------------*/
        Timer timer = new Timer();
        // 10000 ms gives the 10-second wait. The dismiss is passed to the UI thread and skipped
        // once this screen is destroyed: its dialog went with its window, and the continuation
        // does not run on a dead screen.
        timer.schedule(new TimerTask() { public void run() { runOnUiThread(new Runnable() { public void run() { if (!isDestroyed()) progress.dismiss(); } }); } }, 10000);
    }

    /* Popup for ask for enable Bluetooth */
    public void displayDialog( ){
        // The dialog only tells the user to turn Bluetooth on; its single OK button dismisses it
        // and neither enables Bluetooth nor retries the pairing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.turn_on_bluetooth)
                .setCancelable(false)
                .setPositiveButton( R.string.language_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The continuation that showLoadingForPairingBeacon runs from the dialog's dismiss listener.
     */
    private interface BeaconLoadingCallback {
        void onBeaconLoadingDismissed();
    }
}
