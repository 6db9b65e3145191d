/*
 * Runs two BLE scans. The one started in start is filtered to the stored button address and turns
 * advertisements into presses. The unfiltered one behind the pairing dialog lists nearby devices
 * and stores the chosen address. Presses are debounced through sLastPress, checked against the
 * BLUETOOTH_BUTTON trigger, then passed to ClientFunctions.callbackBluetooth or to sendAlarm.
 * start and stop are synchronized and share sButtonScan, and start calls stop first so a restart
 * replaces the earlier press scan.
 */
package com.melmelor.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.module.R;
import com.melmelor.services.callbacks.CallbackClientReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paired Bluetooth (BLE) alarm button: it advertises when pressed, so each advertisement
 * seen after a quiet spell is one press, reported through ClientFunctions.callbackBluetooth; with no
 * app hook set, the module sends the alarm itself.
 */
public class BluetoothButtonManager {
    private static final String TAG = "BluetoothButtonManager";
    private static final String PREFS = "melmelorBluetooth";
    private static final String KEY_ADDRESS = "buttonAddress";
    /**
     * Advertisements arriving within 5000 ms of the last accepted press are dropped. For example,
     * advertisements at 0 ms and 3000 ms count as one press, while ones at 0 ms and 6000 ms count
     * as two.
     */
    private static final long PRESS_INTERVAL_MS = 5000;
    private static ScanCallback sButtonScan;
    /**
     * elapsedRealtime of the last accepted press. It is static, so it survives restarts of the
     * scan, and it starts at 0.
     */
    private static long sLastPress;

    /**
     * Listens for the paired button; does nothing when none is paired or Bluetooth is off.
     */
    public static synchronized void start(final Context context) {
        // Stopping first keeps an earlier scan callback from staying registered when start is
        // called again.
        stop();
        String address = prefs(context).getString(KEY_ADDRESS, null);
        BluetoothLeScanner scanner = scanner();
        if (address == null || scanner == null) {
            return;
        }
        sButtonScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                long now = SystemClock.elapsedRealtime();
                // The trigger is checked before sLastPress is updated, so advertisements seen
                // while the trigger is off do not restart the 5 s window.
                if (now - sLastPress < PRESS_INTERVAL_MS || !ActivationMethodManager.isActive(context, ActivationMethodManager.BLUETOOTH_BUTTON)) {
                    return;
                }
                sLastPress = now;
                if (ClientFunctions.callbackBluetooth != null) {
                    ClientFunctions.callbackBluetooth.callbackReturn();
                } else {
                    ClientFunctions.sendAlarm(context, ActivationMethodManager.BLUETOOTH_BUTTON, null);
                }
            }
        };
        // Filtering by the stored address keeps other devices' advertisements from counting as
        // presses.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(address).build());
        try {
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), sButtonScan);
        } catch (SecurityException e) {
            Log.e(TAG, "Bluetooth scan permission not granted", e);
            // Cleared so stop does not try to stop a scan that never started.
            sButtonScan = null;
        }
    }

    public static synchronized void stop() {
        BluetoothLeScanner scanner = scanner();
        // With Bluetooth off there is no scanner, so the callback is only forgotten here, not
        // stopped.
        if (sButtonScan != null && scanner != null) {
            stopQuietly(scanner, sButtonScan);
        }
        sButtonScan = null;
    }

    /**
     * Lists the buttons advertising nearby; the one chosen becomes the paired button and is
     * reported as (address, true), a dismissal as (null, false).
     */
    public static void showPairingDialog(Activity activity, final Context context, final CallbackClientReturn<String> callback) {
        final BluetoothLeScanner scanner = scanner();
        final List<String> addresses = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
        // A one-element array lets the click lambda set the choice that the dismiss lambda reports
        // later.
        final String[] chosen = new String[1];
        final ScanCallback pairingScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                // A device shows up in many scan results, so this list keeps each address once,
                // and its index matches the adapter row that the click handler receives as which.
                if (!addresses.contains(address)) {
                    String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                    addresses.add(address);
                    adapter.add(name == null ? address : name + " (" + address + ")");
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pairing_title)
                .setAdapter(adapter, (dialog, which) -> {
                    chosen[0] = addresses.get(which);
                    prefs(context).edit().putString(KEY_ADDRESS, chosen[0]).apply();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    // Dismissal follows a pick, a cancel or a back press, so the scan is stopped
                    // and the result reported in each of these cases.
                    if (scanner != null) {
                        stopQuietly(scanner, pairingScan);
                    }
                    callback.callbackReturn(chosen[0], chosen[0] != null);
                })
                .show();
        // The scan starts after the dialog is shown, and with Bluetooth off the list stays empty
        // and can only be dismissed.
        if (scanner != null) {
            try {
                scanner.startScan(pairingScan);
            } catch (SecurityException e) {
                Log.e(TAG, "Bluetooth scan permission not granted", e);
            }
        }
    }

    private static void stopQuietly(BluetoothLeScanner scanner, ScanCallback scan) {
        try {
            scanner.stopScan(scan);
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "scan not stopped", e);
        }
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns null when the device has no adapter or Bluetooth is off, and every caller treats
        // null as no scanning.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
