/*
 * Static helpers for dialogs, permissions, calls, list sizing and display formats. They share one
 * piece of state: the phone number waiting on the CALL_PHONE permission. performPhoneCall stores
 * that number and, when the permission is missing, requests it with PHONE_CALL_REQUEST. A later
 * call with a null number dials it. Dates and money use Locale.US, so the output does not follow
 * the device language.
 */
package com.garnenix.membersapp.common.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMDonutChart;
import com.numetriclabz.numandroidcharts.ChartData;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small UI helpers shared by the screens: dialogs, permissions, phone calls and value formats.
 */
public class UIHelper {

    /**
     * Request code for the CALL_PHONE request. It differs from the code 1 that askForPermisions
     * uses, so a permission result can be matched to the waiting call.
     */
    public static final int PHONE_CALL_REQUEST = 100;

    /** Number waiting for the CALL_PHONE permission; performPhoneCall(activity, null) dials it. */
    private static String pendingPhoneNumber;

    /**
     * Stops at the first permission not granted. With no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void askForPermisions(Context context, Activity activity, String... permissions) {
        if (!hasPermissions(context, permissions)) {
            // Asks for the whole set again when any one is missing. The result arrives with
            // request code 1.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /** Tells the user that the SOS button needs its permissions and offers the app's settings. */
    public static void displayAlertToGetMMMAlertaPermission(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mmm_alerta_permissions_message)
                .setPositiveButton(R.string.mmm_alerta_permissions_settings, (dialog, which) -> {
                    // Opens this app's system settings page, where the user can grant the
                    // permissions by hand after denying them.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.language_no, null)
                .show();
    }

    public static void promptMessage(String title, String message, Context context, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(onDismiss);
        // A null title leaves the dialog untitled. A null onDismiss is allowed too.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showGenericErrorMessage(Context context) {
        promptMessage(null, context.getString(R.string.error_generic), context, null);
    }

    /** The terms dialog: accept keeps the user in, decline signs out; each handler runs on dismiss. */
    public static void showTermsDialog(DialogInterface.OnDismissListener onAccept, DialogInterface.OnDismissListener onDecline, Context context) {
        // A one-element array, because the lambdas can only capture effectively final locals. The
        // positive button sets it before the dialog dismisses. The dialog can't be cancelled by
        // back or outside taps, so decline leaves it false.
        final boolean[] accepted = {false};
        new AlertDialog.Builder(context)
                .setTitle(R.string.terms_title)
                .setMessage(R.string.terms_message)
                .setCancelable(false)
                .setPositiveButton(R.string.terms_accept, (dialog, which) -> accepted[0] = true)
                .setNegativeButton(R.string.terms_decline, null)
                .setOnDismissListener(dialog -> (accepted[0] ? onAccept : onDecline).onDismiss(dialog))
                .show();
    }

    /** Dials the number, asking for CALL_PHONE first; with a null number it dials the one that waited for it. */
    public static void performPhoneCall(Activity activity, String phoneNumber) {
        if (phoneNumber != null) {
            // The number is stored before the permission check so it survives the request. It is
            // cleared only after dialing, so a denied request keeps it waiting.
            pendingPhoneNumber = phoneNumber;
        }
        if (pendingPhoneNumber == null) {
            return;
        }
        if (!hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST);
            return;
        }
        // Keeps only digits and '+': for example, "(787) 555-0101" dials tel:7875550101.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pendingPhoneNumber.replaceAll("[^0-9+]", ""))));
        pendingPhoneNumber = null;
    }

    public static void makePhoneCallable(final Activity activity, final TextView textView) {
        // The text is read at click time, so later changes to the view are what gets dialed.
        textView.setOnClickListener(v -> performPhoneCall(activity, textView.getText().toString()));
    }

    public static void redirectToExternalURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setEmptyView(Context context, ListView listView) {
        // ListView only toggles the empty view's visibility, so the view is added to the list's
        // parent, which must be a ViewGroup. It starts GONE.
        TextView empty = new TextView(context);
        empty.setText(R.string.empty_list);
        empty.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(empty);
        listView.setEmptyView(empty);
    }

    /** Gives a list inside a scroll view the full height of its rows. */
    public static void justifyListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // getView with a null convertView builds a fresh view for every row, so the cost grows
        // with the adapter size.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 48px with a 2px divider give 144
        // + 2*2 = 148. Math.max keeps an empty adapter at 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static String getCurrencyFormat(BigDecimal amount) {
        // A null amount shows as $0.00. For example, 1234.5 gives "$1,234.50".
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount == null ? BigDecimal.ZERO : amount);
    }

    /** Re-formats a date text; the source pattern is tried first, then ISO with a time, then plain ISO. */
    public static String maskDateWithFormat(String date, String format) {
        // The target format is tried as a source first, so text already in that format is
        // re-printed the same way. A null or unreadable date comes back unchanged.
        for (String source : new String[]{format, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return maskDateWithFormat(new SimpleDateFormat(source, Locale.US).parse(date), format);
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        return date;
    }

    public static String maskDateWithFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /** A 12-hour date and time, e.g. "03/14/2025 02:05 PM". */
    public static String maskDateNotMilitary(Date date) {
        return maskDateWithFormat(date, "MM/dd/yyyy hh:mm a");
    }

    /** A UTC timestamp shown as a local date. */
    public static String maskUtcTime(String utcDate) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Parsed as UTC but printed in the device's time zone, so an early-morning UTC time can
        // show as the previous day west of UTC.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return maskDateWithFormat(utc.parse(utcDate), "MM/dd/yyyy");
        } catch (ParseException | NullPointerException e) {
            return utcDate;
        }
    }

    /** Ten digits as (787) 555-0101; other input comes back as typed. */
    public static String maskTelephoneNumber(String phone) {
        // Separators are dropped before counting, so "787.555.0101" gives (787) 555-0101. Eleven
        // digits, such as a number with a leading 1, come back as typed.
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() != 10) {
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** Draws the used share (percentage, 0-100) after the remaining share, and shows it as "N%". */
    public static void drawDonutGraphic(MMMDonutChart donut, TextView percentText, int percentage) {
        donut.setColors(new int[]{R.color.colorPrimary, R.color.colorAccent});
        // The first sector is the remaining share and the second the used one. For example, 30
        // gives sectors 70 and 30 and the text "30%".
        ChartData left = new ChartData();
        left.setSectorValue(100 - percentage);
        donut.addSector(left);
        ChartData used = new ChartData();
        used.setSectorValue(percentage);
        donut.addSector(used);
        percentText.setText(percentage + "%");
    }
}
