package com.melmelor.managers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for runtime permissions, special settings screens and the battery-optimization
 * exemption. All state is static and shared by every caller in the process.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * Set only by requestPermissions, and held weakly so that a destroyed Activity is not kept.
     * onRequestPermissionsResult casts it to Activity, so a request must have been made from an
     * Activity before a result is handled.
     */
    private static WeakReference<Context> requester = new WeakReference<>(null);
    private static NotificationManager notificationManager;
    /**
     * Set on the first call of allowIgnoreBatterySave and never cleared here, so the exemption
     * screen opens at most once per process.
     */
    private static boolean isShowingIgnoreBatteryDialog;

    /***
     * Check es si los permisos para conseguir la captura
     */
    public static boolean checkPermissions(int type, @NonNull Context context) {
        int permissionStateStorage;
        // Tipos desconocidos se consideran concedidos
        boolean granted = true;
        // Below API 23 permissions are granted at install, so every type reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionStateStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionStateContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            int permissionStateCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            int permissionStateAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            int permissionStateSms = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
            int permissionStateSensors = ContextCompat.checkSelfPermission(context, Manifest.permission.BODY_SENSORS);
            int permissionStatePhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            int permissionStateLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionStateCallPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

            // Type 1 checks seven permissions and leaves out READ_CONTACTS and READ_PHONE_STATE.
            // Type 999 checks all nine read above. Both match what requestPermissions asks for.
            switch (type) {
                case 1:
                    granted = ((permissionStateStorage == PackageManager.PERMISSION_GRANTED &&
                            permissionStateCamera == PackageManager.PERMISSION_GRANTED) && permissionStateAudio == PackageManager.PERMISSION_GRANTED
                            && permissionStateSms == PackageManager.PERMISSION_GRANTED
                            && permissionStateSensors == PackageManager.PERMISSION_GRANTED && permissionStateLocation == PackageManager.PERMISSION_GRANTED
                            && permissionStateCallPhone == PackageManager.PERMISSION_GRANTED);
                    break;

                case 999:
                    granted = ((permissionStateStorage == PackageManager.PERMISSION_GRANTED && permissionStateContacts == PackageManager.PERMISSION_GRANTED
                            && permissionStateCamera == PackageManager.PERMISSION_GRANTED) && permissionStateAudio == PackageManager.PERMISSION_GRANTED
                            && permissionStateSms == PackageManager.PERMISSION_GRANTED && permissionStateSensors == PackageManager.PERMISSION_GRANTED
                            && permissionStatePhoneState == PackageManager.PERMISSION_GRANTED && permissionStateLocation == PackageManager.PERMISSION_GRANTED
                            && permissionStateCallPhone == PackageManager.PERMISSION_GRANTED);
                    break;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    /***
     * Pide los permisos necesarios segun el tipo
     */
    public static void requestPermissions(int type, Context context) {
        // Stored for onRequestPermissionsResult. For types 1 and 999 the context must be an
        // Activity, because the request casts it.
        requester = new WeakReference<>(context);
        int permissionStateStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionStateContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int permissionStateCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int permissionStateAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int permissionStateSms = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        int permissionStateSensors = ContextCompat.checkSelfPermission(context, Manifest.permission.BODY_SENSORS);
        int permissionStatePhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        int permissionStateCallPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        int permissionStateLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Only permissions not yet granted are added, so a repeated call asks only for what is
        // still missing.
        List<String> permList = new ArrayList<>();
        switch (type) {
            case 999:
                // Si la aplicacion no tiene permisos de sd // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the permission
                // previously and checked "Never ask again".
                if (permissionStateStorage != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // Si la aplicacion no tiene permisos de contactos
                if (permissionStateContacts != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.READ_CONTACTS);
                }
                // Si la aplicacion no tiene permisos de camara
                if (permissionStateCamera != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.CAMERA);
                }
                // Si la aplicacion no tiene permisos de micrófono
                if (permissionStateAudio != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.RECORD_AUDIO);
                }
                // Si la aplicacion no tiene permisos de SMS
                if (permissionStateSms != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.SEND_SMS);
                }
                // Si la aplicacion no tiene permisos para el sensor
                if (permissionStateSensors != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.BODY_SENSORS);
                }
                // Si la aplicacion no tiene permisos para el read phone state
                if (permissionStatePhoneState != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.READ_PHONE_STATE);
                }
                // Si la aplicacion no tiene permisos para el call phone
                if (permissionStateCallPhone != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.CALL_PHONE);
                }
                // Si la aplicacion no tiene permisos para la ubicación
                if (permissionStateLocation != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // With nothing missing no request is sent, so no result callback follows.
                if (!permList.isEmpty()) {
                    // The request code equals the type, and onRequestPermissionsResult switches on
                    // it to know which set was asked for.
                    ActivityCompat.requestPermissions((Activity) context, permList.toArray(new String[permList.size()]), 999);
                }
                break;
            case 1:
                // Si la aplicacion no tiene permisos de sd
                if (permissionStateStorage != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // Si la aplicacion no tiene permisos de camara
                if (permissionStateCamera != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.CAMERA);
                }
                // Si la aplicacion no tiene permisos de micrófono
                if (permissionStateAudio != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.RECORD_AUDIO);
                }
                // Si la aplicacion no tiene permisos de SMS
                if (permissionStateSms != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.SEND_SMS);
                }
                // Si la aplicacion no tiene permisos para el sensor
                if (permissionStateSensors != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.BODY_SENSORS);
                }
                // Si la aplicacion no tiene permisos para el ubicación
                if (permissionStateLocation != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // Si la aplicacion no tiene permisos para el call phone
                if (permissionStateCallPhone != PackageManager.PERMISSION_GRANTED) {
                    permList.add(Manifest.permission.CALL_PHONE);
                }
                if (!permList.isEmpty()) {
                    ActivityCompat.requestPermissions((Activity) context, permList.toArray(new String[permList.size()]), 1);
                }
                break;
        }

        // Also reached for any type other than 1 or 999, since nothing is added to the list then.
        if (permList.isEmpty()) {
            Log.e(TAG, "Lista vacía");
        }
    }


    /**
     * El usuario cancela o concede los permisos, se gestiona la peticion
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = requester.get();

        // Becomes true only when every permission of the request code's set is granted: all nine
        // for code 999, the seven of type 1 for code 1.
        boolean allGranted = false;

        /***
         * Se crea un HashMap para poder manejar los permisos individualmente.
         */
        Map<String, Integer> perms = new HashMap<>();

        // Every key is preset to PERMISSION_GRANTED, so the unboxing below never
        // meets null. A permission missing from this round's results counts as granted. This
        // matches requestPermissions, which asks only for what is still missing. Example: if only
        // CAMERA was requested and granted, the other eight stay granted and the all-granted branch is
        // taken.
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.BODY_SENSORS, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);


        switch (requestCode) {
            case 999:

                // An empty grantResults means the request was interrupted. Nothing is logged and
                // false is returned.
                if (grantResults.length > 0) {
                    // Fill in the map with the values obtained
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                        Log.e(TAG, "PERMISOS CONCEDIDOS");
                    } else {
                        // Permission Denied
                        Log.e(TAG, "Algunos permisos denegados");
                        // True for any one means at least one denied permission can still be asked
                        // for again. When all are false, each is either granted or denied with
                        // "don't ask again". Either branch only logs; with the requesting Activity
                        // already gone, the second one does.
                        if (context != null && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.BODY_SENSORS)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION))) {
                            Log.e(TAG, "Casilla no marcada");


                        } else {
                            // Permission Denied
                            Log.e(TAG, "Casilla MARCADA");
                        }
                    }
                }

                break;
            case 1:
                if (grantResults.length > 0) {
                    // Fill in the map with the values obtained
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                        Log.e(TAG, "PERMISOS CONCEDIDOS");
                    } else {
                        // Permission Denied
                        Log.e(TAG, "Algunos permisos denegados");
                        // Same rule as for code 999, over the seven permissions of type 1.
                        if (context != null && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.BODY_SENSORS)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)
                                || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION))) {
                            Log.e(TAG, "Casilla no marcada");
                        } else {
                            // Permission Denied
                            Log.e(TAG, "Casilla MARCADA");
                        }
                    }
                }
                break;
        }
        return allGranted;
    }

    public static void showInstalledAppDetails(String packageName, Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 or later
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
        } else { // before 2.3
            // Before API 9 the settings activity is addressed by class name, and the extra key
            // differs: API 8 reads "pkg", older levels the long key.
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    public static void overlayAppSettings(Context context) {
        // Below API 23 overlay drawing is granted by the manifest, so nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The screen opens only while the permission is missing.
            if (!Settings.canDrawOverlays(context)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                // Needed when context is not an Activity, otherwise startActivity throws.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
        }
    }

    public static boolean isNotificationPolicyAccessGranted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Access is checked only when the stored perSilenceType is 2. Any other value, and any
        // level below API 23, reports true.
        if (prefs.getInt("perSilenceType", 0) == 2) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return notificationManager.isNotificationPolicyAccessGranted();
            }
        }
        return true;
    }

    /**
     * Unlike isNotificationPolicyAccessGranted, this ignores the stored preference and reports
     * false below API 23.
     */
    public static boolean isAvailableFilter(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = notificationManager.isNotificationPolicyAccessGranted();
        }
        return result;
    }

    public static void notificationPolicyAccessGranted(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intentNotify;
            intentNotify = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Checking for a handler first shows a message instead of throwing
            // ActivityNotFoundException on devices without this settings screen.
            if (intentNotify.resolveActivity(context.getPackageManager()) == null) {
                Toast.makeText(context, "No available settings", Toast.LENGTH_SHORT).show();
            } else {
                context.startActivity(intentNotify);
            }
        }
    }

    /**
     * Requires a device with Bluetooth, because getDefaultAdapter returns null when there is none.
     */
    public static String getPhoneName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getName();
    }

    public static void allowIgnoreBatterySave(Activity activity, int requestCode) {
        // The flag is checked and set before the screen opens, so later calls do nothing even
        // after the screen is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isShowingIgnoreBatteryDialog) {
            isShowingIgnoreBatteryDialog = true;
            Intent intent = new Intent();
            String packageName = activity.getPackageName();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            // The outcome arrives in the caller's onActivityResult under requestCode.
            // isIgnoringBatterySave reports the resulting state.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean isIgnoringBatterySave(Activity activity) {
        // Below API 23 this always reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return false;
    }
}
