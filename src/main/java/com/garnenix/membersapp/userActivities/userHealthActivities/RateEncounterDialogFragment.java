/*
 * A dialog fragment whose arguments, packed by newInstance, carry everything it shows and sends.
 * onCreateDialog builds the view and picks read-only or editable mode from isRated. onStart
 * registers the result receiver on the host activity and, for unrated encounters, rebinds the
 * positive button to send. send reads the current stars and comment from the dialog's views and
 * picks the service call from encounterType. The receiver lives from onStart to onStop; only a
 * result of 28 dismisses the dialog, and any other result leaves it open with a toast so the user
 * can retry.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.RateEncounterAnswer;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.ArrayList;

/**
 * Rates one encounter: stars and a comment, sent through rateEncounter (a CAMP encounter's through
 * rateMemberEncounter, with no question answers; both answer on the rateEncounter broadcast). An
 * encounter already rated is shown read-only with its rating date. The dialog stays open until the
 * rateEncounter broadcast answers: 28 closes it, a failure shows the server's reason.
 */
public class RateEncounterDialogFragment extends DialogFragment {

    private final BroadcastReceiver rateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any value other than 28, including the default 8 when no result extra is present,
            // takes the failure branch.
            if (intent.getIntExtra("result", 8) == 28) {
                Toast.makeText(context, R.string.rate_encounter_sent, Toast.LENGTH_SHORT).show();
                // Dismissal happens only here on success, because the positive button no longer
                // closes the dialog on its own.
                dismiss();
            } else {
                String reason = intent.getStringExtra("fail-reasons");
                // The long toast shows the server's reason or the generic network error; the
                // dialog stays open for another attempt.
                Toast.makeText(context, reason != null ? reason : context.getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * All state travels in the arguments Bundle so it is there again if the fragment is recreated.
     * answers goes in as a Serializable ArrayList and is read back with an unchecked cast in send.
     */
    public static RateEncounterDialogFragment newInstance(boolean isRated, String comments, int rating, String beneficiaryProtectedId,
                                                          int encounterId, String rateDate, String encounterType,
                                                          ArrayList<RateEncounterAnswer> answers, String pcpName, String encounterDate) {
        Bundle args = new Bundle();
        args.putBoolean("isRated", isRated);
        args.putString("comments", comments);
        args.putInt("rating", rating);
        args.putString("beneficiaryProtectedId", beneficiaryProtectedId);
        args.putInt("encounterId", encounterId);
        args.putString("rateDate", rateDate);
        args.putString("encounterType", encounterType);
        args.putSerializable("answers", answers);
        args.putString("pcpName", pcpName);
        args.putString("encounterDate", encounterDate);
        RateEncounterDialogFragment fragment = new RateEncounterDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_encounter, null);
        ((TextView) view.findViewById(R.id.rate_pcp_name)).setText(args.getString("pcpName"));
        ((TextView) view.findViewById(R.id.rate_encounter_date)).setText(UIHelper.maskUtcTime(args.getString("encounterDate")));
        RatingBar ratingBar = view.findViewById(R.id.rate_rating);
        // The int argument only seeds the bar; send reads the bar's current value, not this
        // argument.
        ratingBar.setRating(args.getInt("rating"));
        EditText comments = view.findViewById(R.id.rate_comments);
        comments.setText(args.getString("comments"));
        TextView rateDate = view.findViewById(R.id.rate_date);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_encounter_title)
                .setView(view);
        // Read-only mode: the bar becomes an indicator and the comment box is disabled, so neither
        // can change. Only an OK button is offered, and onStart leaves its default closing
        // behaviour in place.
        if (args.getBoolean("isRated")) {
            ratingBar.setIsIndicator(true);
            comments.setEnabled(false);
            rateDate.setText(getString(R.string.rate_encounter_rated_on, UIHelper.maskUtcTime(args.getString("rateDate"))));
            builder.setPositiveButton(R.string.ok, null);
        } else {
            // Editable mode: the rated-on line is hidden, and Send and Cancel get null listeners.
            // AlertDialog's default dismisses on either button, which onStart overrides for Send.
            rateDate.setVisibility(View.GONE);
            builder.setPositiveButton(R.string.rate_encounter_send, null).setNegativeButton(R.string.rate_encounter_cancel, null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, which must happen before getButton below can return
        // the positive button.
        super.onStart();
        // Registered before the early return so read-only dialogs register too, which keeps the
        // unregister in onStop balanced.
        getActivity().registerReceiver(rateReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.rateEncounter"));
        if (getArguments().getBoolean("isRated")) {
            return;
        }
        // Replaces the button's own listener, so a tap sends the rating without closing the dialog.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(rateReceiver);
    }

    @SuppressWarnings("unchecked")
    private void send() {
        Bundle args = getArguments();
        // Reads the live widgets, so the values sent are the ones the user set, which may differ
        // from the arguments.
        float stars = ((RatingBar) getDialog().findViewById(R.id.rate_rating)).getRating();
        String comments = ((EditText) getDialog().findViewById(R.id.rate_comments)).getText().toString();
        String type = args.getString("encounterType");
        // encounterType arrives as a string and is parsed here. A null type skips this branch and
        // is sent as PCP below, while a non-numeric type makes parseInt throw
        // NumberFormatException.
        if (type != null && Integer.parseInt(type) == Constants.EncounterType.CAMP) {
            // The CAMP path passes only the encounter id, stars and comment; the beneficiary id
            // and answers are not sent.
            MMMIntentService.startActionRateMemberEncounter(getActivity().getApplicationContext(), args.getInt("encounterId"), stars, comments,
                    Constants.EncounterType.CAMP);
            return;
        }
        // Every other type goes through rateEncounter with the protected id and the stored
        // answers; a null encounterType is sent as Constants.EncounterType.PCP.
        MMMIntentService.startActionRateEncounter(getActivity().getApplicationContext(), args.getString("beneficiaryProtectedId"),
                args.getInt("encounterId"), stars, comments,
                type != null ? Integer.parseInt(type) : Constants.EncounterType.PCP,
                (ArrayList<RateEncounterAnswer>) args.getSerializable("answers"));
    }
}
