/*
 * Shows one encounter's provider, date, diagnoses and stars, and opens RateEncounterDialogFragment
 * to rate the encounter or view its rating. The encounter comes either from the launching intent
 * or from a getEncounter request whose broadcast fills the screen. In both cases show() stores it
 * in the encounter field, which openRating and rateReceiver read. A later rateEncounter broadcast
 * attaches the returned RatedEncounter to that same object and redraws the screen. Both receivers
 * are registered only between onResume and onPause.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Diagnosis;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.RateEncounterAnswer;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.RatedEncounter;

import java.util.ArrayList;

/**
 * One encounter and its rating. Opened from the encounter list with the Serializable extra
 * "BeneficiaryEncounter", or from a rate-encounter notification (types 18/19) with String extra
 * "encounterId" (the encounter's protected id), int "notificationTypeId" and
 * "rateEncounterNotification": the encounter is then fetched (getEncounter) and the rating dialog
 * opens by itself.
 */
public class EncounterDetailActivity extends MMMActivityHeaderReadOnly {

    /**
     * Created only when the encounter has to be fetched; encounterReceiver dismisses it.
     */
    private ProgressDialog progress;
    /**
     * Set by show(); openRating and rateReceiver read it, so they need show() to have run first.
     */
    private BeneficiaryEncounter encounter;

    private final BroadcastReceiver encounterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.dismiss();
            // Any result other than 28 (a missing one reads as 8) shows the failure message and
            // leaves the screen unfilled.
            if (intent.getIntExtra("result", 8) == 28) {
                show((BeneficiaryEncounter) intent.getSerializableExtra("BeneficiaryEncounter"));
                // The automatic rating dialog opens only after show() has set the encounter field
                // that openRating reads.
                if (getIntent().hasExtra("rateEncounterNotification")) {
                    openRating();
                }
            } else {
                String reason = intent.getStringExtra("fail-reasons");
                UIHelper.promptMessage(null, reason != null ? reason : getString(R.string.error_network), EncounterDetailActivity.this, null);
            }
        }
    };

    /** A rating sent from the dialog: its stars show here, and the dialog then opens read-only. */
    private final BroadcastReceiver rateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed rate reply is ignored; only a success replaces the rating and redraws the
            // screen.
            if (intent.getIntExtra("result", 8) == 28) {
                // From here on, show() and openRating prefer this RatedEncounter over the
                // encounter's own rating fields.
                encounter.setRatedEncounter((RatedEncounter) intent.getSerializableExtra("ratedEncounter"));
                show(encounter);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encounter_detail);

        ((Button) findViewById(R.id.btn_rate_encounter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRating();
            }
        });

        // A launch from the list passes the whole encounter and nothing is fetched. Otherwise the
        // encounterId extra is requested, and the screen fills when its broadcast arrives.
        if (getIntent().hasExtra("BeneficiaryEncounter")) {
            show((BeneficiaryEncounter) getIntent().getSerializableExtra("BeneficiaryEncounter"));
        } else {
            progress = ProgressDialog.show(this, "", getString(R.string.checking_data), true);
            MMMIntentService.startActionGetEncounter(getApplicationContext(), getIntent().getStringExtra("encounterId"));
        }

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.EncountersWithPcpDetail);
    }

    private void show(BeneficiaryEncounter encounter) {
        this.encounter = encounter;
        // Only notification launches carry notificationTypeId, and for them the encounter type is
        // overwritten. Any value other than the specialist type gives PCP, and a missing value
        // also defaults to PCP.
        if (getIntent().hasExtra("notificationTypeId")) {
            // 18 is a PCP encounter, 19 a specialist's.
            encounter.setEncounterType(String.valueOf(getIntent().getIntExtra("notificationTypeId", Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP) == Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST
                    ? Constants.EncounterType.Specialist : Constants.EncounterType.PCP));
        }
        ((TextView) findViewById(R.id.encounter_pcp)).setText(encounter.getPcp() != null ? encounter.getPcp().getName() : "");
        ((TextView) findViewById(R.id.encounter_date)).setText(UIHelper.maskUtcTime(encounter.getEncounterDate()));
        // Diagnoses are joined one per line, with a newline only between entries; none at all
        // gives empty text.
        StringBuilder diagnoses = new StringBuilder();
        if (encounter.getDiagnoses() != null) {
            for (Diagnosis diagnosis : encounter.getDiagnoses()) {
                diagnoses.append(diagnoses.length() > 0 ? "\n" : "").append(diagnosis.getDescription());
            }
        }
        ((TextView) findViewById(R.id.encounter_diagnoses)).setText(diagnoses);
        // The stars come from the RatedEncounter when one is set, and otherwise from the encounter
        // itself.
        RatedEncounter rated = encounter.getRatedEncounter();
        ((RatingBar) findViewById(R.id.encounter_rating)).setRating(rated != null ? rated.getStarsRating() : encounter.getStarsRating());
        findViewById(R.id.btn_rate_encounter).setVisibility(View.VISIBLE);
    }

    /** The rating dialog: read-only when the encounter is already rated. */
    private void openRating() {
        // Each rating value passed to the dialog prefers the RatedEncounter when present and falls
        // back to the encounter's own fields.
        RatedEncounter rated = encounter.getRatedEncounter();
        // Rated means nonzero stars, so a RatedEncounter with 0 stars still opens the dialog as
        // unrated.
        boolean isRated = rated != null ? rated.getStarsRating() != 0 : encounter.getStarsRating() != 0;
        // A null answer list is replaced by an empty one before it goes to the dialog.
        ArrayList<RateEncounterAnswer> answers = rated != null ? rated.getAnswers() : encounter.getRateEncounterAnswer();
        // The beneficiary id is always the signed-in user's protected id. The dialog goes through
        // getFragmentManager and is tagged with its class's simple name.
        RateEncounterDialogFragment.newInstance(
                isRated,
                rated != null ? rated.getComments() : encounter.getComment(),
                rated != null ? rated.getStarsRating() : (int) encounter.getStarsRating(),
                User.getInstance().getBeneficiaryProtectedId(),
                encounter.getEncounterId(),
                rated != null ? rated.getCreatedDate() : encounter.getRateDate(),
                encounter.getEncounterType(),
                answers != null ? answers : new ArrayList<RateEncounterAnswer>(),
                encounter.getPcp() != null ? encounter.getPcp().getName() : "",
                encounter.getEncounterDate()
        ).show(getFragmentManager(), RateEncounterDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each reply type has its own receiver: getEncounter fills the screen and rateEncounter
        // updates the rating.
        registerReceiver(encounterReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getEncounter"));
        registerReceiver(rateReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.rateEncounter"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(encounterReceiver);
        unregisterReceiver(rateReceiver);
    }
}
