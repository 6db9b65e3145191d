/*
 * Two-stage alert flow. show() opens a countdown dialog with a circular progress bar and a seconds
 * label, which countDownTimer updates. When that timer finishes, a non-cancelable "sending" dialog
 * opens and a second timer of the same configured length starts. When the second timer ends,
 * ClientFunctions.sendAlarm runs and its result is shown as a toast. The cancel button in the
 * sending dialog stops the second timer before anything is sent. countDownTimer is public and is
 * not started here, so the caller must start it. Each step logs a Firebase Analytics event.
 */
package com.garnenix.membersapp.components;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelor.bridge.ClientFunctions;
import com.melmelor.services.callbacks.CallbackClientReturn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;

public class CountDownAlertDialog extends AlertDialog {

    private Context contextPass;
    private ProgressBar progressBarCircle;
    private TextView textViewTime;
    private AlertDialog countdownDialog;
    private AlertDialog sendingAlarmDialog;
    public FirebaseAnalytics tracker;
    public CountDownTimer countDownTimer;
    private int sosTriggerTime;
    public CountDownTimer countDownTimerToSendAlert;

    public CountDownAlertDialog(Context context, FirebaseAnalytics firebaseAnalytics) {
        super(context);
        this.contextPass = context;
        this.tracker = firebaseAnalytics;
        this.initViews(contextPass);
        // Read as seconds, since both timers multiply it by 1000 to get milliseconds.
        this.sosTriggerTime = Helper.getSosTriggerTime(context.getApplicationContext());

        countDownTimer = new CountDownTimer(sosTriggerTime * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgressBarValues(sosTriggerTime);
                // The label rounds up to whole seconds. With 4300 ms left it shows 4300/1000 + 1 =
                // 5, and during the final second it shows 1 rather than 0.
                textViewTime.setText("" + (millisUntilFinished / 1000  + 1));
                progressBarCircle.setProgress((int) (millisUntilFinished / 1000  + 1));
            }

            @Override
            public void onFinish() {
                countdownDialog.cancel();
                countdownDialog.dismiss();
                // sendingAlarmDialog is created only in this call, so it must run before
                // show() below.
                initProcessSendMMMAlerta();
                sendingAlarmDialog.show();
            }
        };
    }

    @Override
    public void show() {
        // Shows this dialog and the separate countdownDialog together. dismiss() below closes
        // both.
        super.show();
        countdownDialog.show();
        tracker.logEvent("mmm_alerta_click", null);
    }

    public void dismiss() {
        super.dismiss();
        countdownDialog.dismiss();
        // This event is logged on every dismiss call, whatever caused the dismiss.
        tracker.logEvent("mmm_alerta_release_before_count_ended", null);
    }

    public void initViews(Context context) {
        // Called from the constructor before either timer exists, so progressBarCircle and
        // textViewTime are set before the first onTick.
        this.countdownDialog = new AlertDialog.Builder(context).create();

        countdownDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.countdown_alert, null);
        progressBarCircle = dialogView.findViewById(R.id.progressBarCircle2);
        textViewTime = dialogView.findViewById(R.id.textViewTime2);
        countdownDialog.setView(dialogView);
    }

    public void initProcessSendMMMAlerta() {
        this.sendingAlarmDialog = new AlertDialog.Builder(this.getContext()).create();
        // Back presses and outside taps do not close this dialog. Only the cancel button or the
        // end of the second timer closes it.
        sendingAlarmDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.send_sos_alarm, null);
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel_alert);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent("mmm_alerta_cancel", null);
                // Assigned by countDownToSendAlert before the dialog is shown, so the field is set
                // by the time the button can be tapped.
                countDownTimerToSendAlert.cancel();
                sendingAlarmDialog.dismiss();
            }
        });
        // This call creates countDownTimerToSendAlert. It must run before start() below, which
        // would otherwise act on a null or stale timer.
        countDownToSendAlert(dialogView);
        sendingAlarmDialog.setView(dialogView);
        countDownTimerToSendAlert.start();
    }

    private void setProgressBarValues(long sosTriggerTime) {
        progressBarCircle.setMax((int) sosTriggerTime);
        progressBarCircle.setProgress((int) sosTriggerTime/1000);
    }

    private void countDownToSendAlert(View dialogView) {
        // Read again from Helper, so the second wait lasts the same number of configured seconds
        // as the first.
        int sosTriggerTime = Helper.getSosTriggerTime(this.getContext());
        countDownTimerToSendAlert = new CountDownTimer(sosTriggerTime * 1000, 1) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                // The dialog closes right after this call, without waiting for the result. The
                // toast and the analytics event come later, from the callback.
                ClientFunctions.sendAlarm(getContext(), new CallbackClientReturn() {
                    @Override
                    public void callbackReturn(Object o, Boolean success) {
                        String textToShow;
                        if (success) {
                            tracker.logEvent("mmm_alerta_sended", null);
                            textToShow = getContext().getString(R.string.alert_sent);
                        } else {
                            tracker.logEvent("mmm_alerta_error_sending", null);
                            textToShow = getContext().getString(R.string.error_sending_alert);
                        }
                        Toast.makeText(getContext(), textToShow, Toast.LENGTH_LONG).show();
                    }
                });
                CountDownAlertDialog.this.sendingAlarmDialog.cancel();
                CountDownAlertDialog.this.sendingAlarmDialog.dismiss();
            }


        };
    }
}
