/*
 * Shows the message that MessagesManager holds as current, with its created date, title and body
 * rendered as plain text with auto-detected links. It also offers one action button chosen by the
 * message's notification type, plus a remove button. Most actions start work elsewhere and wait
 * for the result. Pre-authorization, events and removal go through MMMIntentService, and their
 * results come back as broadcasts to receivers. Those receivers are registered in onResume and
 * unregistered in onPause, so results only arrive while the screen is in front. Encounter rating
 * instead calls the API through Retrofit and opens RateEncounterDialogFragment with the reply; lab
 * results open a detail screen directly.
 */
package com.garnenix.membersapp.messageActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.EventsReceiver;
import com.garnenix.membersapp.broadcastReceivers.MessageRemovedReceiver;
import com.garnenix.membersapp.broadcastReceivers.PreAuthReceiver;
import com.garnenix.membersapp.common.BeneficiaryEncounter;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Diagnosis;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.RateEncounterAnswer;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.interfaces.EncounterInterface;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.model.RatedEncounter;
import com.garnenix.membersapp.model.ResponseEncounter;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.servicesActivities.PreauthorizationActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.LabResultDetailActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.PreventiveCareActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.RateEncounterDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SpinnerDialog so the receivers, which are built with this activity, have a progress
 * dialog they can reach.
 */
public class MessageDetailActivity extends MMMActivity implements SpinnerDialog {
    /**
     * Read once in onCreate and used by the action button; title, body and removal read the
     * manager's current message again instead.
     */
    UserMessage currentMessage;
    /**
     * Each receiver gets this activity; each is active only between onResume and onPause.
     */
    private final EventsReceiver eventsReceiver = new EventsReceiver(this);
    private final MessageRemovedReceiver messageRemovedReceiver = new MessageRemovedReceiver(this);
    private final PreAuthReceiver preAuthReceiver = new PreAuthReceiver(this);
    /**
     * Alias of this activity, needed inside anonymous listeners where `this` means the listener.
     */
    MessageDetailActivity mView;
    /**
     * Replaced on every OnProgressShow, so OnProgressDismiss acts on the most recently shown
     * dialog and must come after at least one show, since the field starts null.
     */
    ProgressDialog progress;

    /**
     * Builds a fresh indeterminate dialog whose message is the checking_data text, styled with the
     * activity's typeface tf.
     */
    @Override
    public void OnProgressShow() {
        progress = new ProgressDialog(this);
        progress.setTitle("");
        String msg = getString(R.string.checking_data);
        SpannableStringBuilder sb = new SpannableStringBuilder(msg);
        // The span covers the whole message, from index 0 to its length; with
        // SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end would also take the typeface.
        sb.setSpan(new CustomTypefaceSpan("", tf), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(sb);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        mView = this;

        final TextView activityTitle = findViewById(R.id.activity_title);
        final TextView activitySubtitle = findViewById(R.id.activity_subtitle);
        // The list screen must set the current message before starting this activity, because
        // nothing here reads intent extras.
        currentMessage = MessagesManager.getInstance(getApplicationContext()).getCurrentMessage();

        activityTitle.setText(UIHelper.maskDateNotMilitary(MessagesManager.getInstance(getApplicationContext()).getCurrentMessage().getCreatedDate()));
        activitySubtitle.setText(MessagesManager.getInstance(getApplicationContext()).getCurrentMessage().getTitle());

        TextView body = findViewById(R.id.user_message_body);
        // The mask is set before setText because the TextView applies auto-linking at the moment
        // text is set.
        body.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        // fromHtml followed by toString drops all markup and keeps plain text; the auto-link mask
        // then turns web addresses, emails, phone numbers and map addresses back into links.
        body.setText(Html.fromHtml(MessagesManager.getInstance(getApplicationContext()).getCurrentMessage().getBody()).toString());

        // The type id arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException, and any number matching no case below hides the button.
        final int typeOfMessage = Integer.parseInt(currentMessage.getNotificationType().getNotificationTypeId());

        Button goToButton = findViewById(R.id.btn_user_message_action_go);

        // Dispatches on the captured typeOfMessage; the same constants set the button label in the
        // switch further down.
        goToButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (typeOfMessage) {
                    case Constants.NOTIFICATION_TYPE_PRE_AUTHORIZATION:  // go to preauthorization
                        // May open the pre-authorization screen immediately or wait for a service
                        // reply; see _getPreAuth.
                        _getPreAuth();

                        break;
                    case Constants.NOTIFICATION_TYPE_PREVENTIVE_CARE:  // go to preventive care
                        Intent intent = new Intent(getApplicationContext(), PreventiveCareActivity.class);
                        startActivity(intent);
                        break;
                    case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP:
                    case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST:
                        // Both rating types share this path; the type is passed on so
                        // goToRateEncounter can choose PCP or Specialist.
                        goToRateEncounter(currentMessage.getReferenceProtectedId(), typeOfMessage);
                        break;
                    case Constants.NOTIFICATION_TYPE_EVENT: //add to calendar
                        // The progress dialog stays up until the events-list broadcast reaches
                        // eventsReceiver.
                        OnProgressShow();
                        Date currentTime = Calendar.getInstance().getTime();
                        // The two bounds from Helper.getMonthEdge for the current moment become
                        // the date range of the events request.
                        String[] monthEdges = Helper.getMonthEdge(currentTime);

                        MMMIntentService.startActionGetEventsList(
                                getApplicationContext(),
                                monthEdges[0],
                                monthEdges[1]);
                        break;
                    case Constants.NOTIFICATION_TYPE_LAB_RESULTS: // lab results
                        // The reference id serves as the lab sample id.
                        goToLabResults(currentMessage.getReferenceProtectedId());
                        break;
                }
            }
        });

        // The default case hides the button, so the click listener above only ever runs for the
        // five handled types.
        switch (typeOfMessage) {
            case Constants.NOTIFICATION_TYPE_PRE_AUTHORIZATION:  // go to preauthorization
                goToButton.setText(R.string.message_go_to_preauth);
                break;
            case Constants.NOTIFICATION_TYPE_PREVENTIVE_CARE:  // go to preventive care
                goToButton.setText(R.string.message_add_go_to_prevcare);
                break;
            case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP:
            case Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST:
                goToButton.setText(R.string.message_rate_encounter);
                break;
            case Constants.NOTIFICATION_TYPE_EVENT: //add to calendar
                goToButton.setText(R.string.message_add_to_calendar);
                break;
            case Constants.NOTIFICATION_TYPE_LAB_RESULTS: // lab results
                goToButton.setText(R.string.message_lab_results);
                break;
            default: {
                goToButton.setVisibility(View.GONE);
            }
        }

        Button remove = findViewById(R.id.btn_remove_message);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mView is used because `this` here would be the click listener, not a Context.
                AlertDialog.Builder builder = new AlertDialog.Builder(mView);
                builder.setMessage(getString(R.string.btn_messages_confirm_remove))
                        .setNegativeButton(getString(R.string.language_no), new DialogInterface.OnClickListener() {
                            // No action is needed; the dialog closes on its own.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setPositiveButton(R.string.language_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog stays up until messageRemovedReceiver gets the delete
                                // result; the id comes from the manager's current message at the
                                // moment Yes is tapped.
                                OnProgressShow();
                                MMMIntentService.startActionRemoveMessage(
                                        getApplicationContext(),
                                        MessagesManager.getInstance(getApplicationContext()).getCurrentMessage().getUserMessageIdProtected());
                            }
                        })
                ;

                final AlertDialog alert = builder.create();
                // The message view and the buttons are looked up only after show(), since before
                // that the dialog's views are not yet built.
                alert.show();

                ((TextView)alert.findViewById(android.R.id.message)).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
            }
        });

        // Obtain the shared tracker instance.
        Bundle b = new Bundle();
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Message.Detail, b);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED limits each receiver to broadcasts from this app, and each filter
        // action matches a service result action; broadcasts sent while paused are not received.
        ContextCompat.registerReceiver(this, messageRemovedReceiver, new IntentFilter(
                "com.garnenix.membersapp.common.MMMIntentService.messageDelete"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, eventsReceiver, new IntentFilter(
                "com.garnenix.membersapp.common.MMMIntentService.eventsList"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, preAuthReceiver, new IntentFilter(
                "com.garnenix.membersapp.common.MMMIntentService.getPreAuth"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, encounterReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getEncounter"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters exactly the four receivers onResume registered, keeping the register and
        // unregister calls paired across each resume and pause.
        unregisterReceiver(messageRemovedReceiver);
        unregisterReceiver(eventsReceiver);
        unregisterReceiver(preAuthReceiver);
        unregisterReceiver(encounterReceiver);
    }

    /**
     * Shows progress first. If the pre-auth flag is already set, it closes progress and opens
     * PreauthorizationActivity at once. Otherwise it asks the service for pre-auth data, and the
     * progress dialog stays until preAuthReceiver handles the reply.
     */
    private void _getPreAuth() {
        OnProgressShow();
        if (Helper.getPreAuthFlagStatus(getApplicationContext())) {
            progress.dismiss();
            Intent intent = new Intent(getApplicationContext(), PreauthorizationActivity.class);
            startActivity(intent);

        } else {
            // In caregiver read-only mode the request is made for the member profile id being
            // viewed; otherwise it uses the logged-in user's beneficiary id.
            if (CaregiverManager.getInstance().isInReadOnlyMode())
                MMMIntentService.startActionGetPreAuth(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            else
                MMMIntentService.startActionGetPreAuth(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
        }
    }

    /**
     * Opens the rating dialog from a BeneficiaryEncounter carried as a serializable extra. A
     * non-zero star rating counts as already rated, and the rating is cast to int for the dialog.
     */
    private final BroadcastReceiver encounterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BeneficiaryEncounter encounter = (BeneficiaryEncounter) intent.getExtras().getSerializable("BeneficiaryEncounter");

            RateEncounterDialogFragment.newInstance(
                    encounter.getStarsRating() != 0 ? true : false,
                    encounter.getComment(),
                    (int) encounter.getStarsRating(),
                    String.valueOf(User.getInstance().getBeneficiaryProtectedId()),
                    encounter.getEncounterId(),
                    encounter.getRateDate(),
                    encounter.getEncounterType(),
                    encounter.getRateEncounterAnswer(),
                    encounter.getPcp().getName(),
                    encounter.getEncounterDate()
            ).show(getFragmentManager(), RateEncounterDialogFragment.class.getSimpleName());
        }
    };

    /**
     * Fetches the referenced encounter asynchronously, fills in its type, and stores it on the
     * shared User beneficiary before opening the rating dialog. The CAMP branch of the type choice
     * is never taken from this activity, because only the two rating cases call this method.
     */
    private void goToRateEncounter(String referenceId, int typeOfMessage) {
        String encounterTypeId = typeOfMessage == Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_PCP ? String.valueOf(Constants.EncounterType.PCP) : typeOfMessage == Constants.NOTIFICATION_TYPE_RATING_ENCOUNTER_SPECIALIST ? String.valueOf(Constants.EncounterType.Specialist) : String.valueOf(Constants.EncounterType.CAMP);
        EncounterInterface encounterInterface  = RetrofitClientInstance.getRetrofitUserInstance(getApplicationContext()).create(EncounterInterface.class);
        Call<ResponseEncounter> call = encounterInterface.getEncounter(referenceId);
        // Retrofit on Android runs these callbacks on the main thread, so the dialog can be shown
        // from them directly.
        call.enqueue(new Callback<ResponseEncounter>() {
            @Override
            public void onResponse(Call<ResponseEncounter> call, Response<ResponseEncounter> response) {
                // A response that is not successful is dropped without a message; only a transport
                // failure reaches onFailure.
                if(response.isSuccessful()) {
                    ResponseEncounter encounterResponse =  response.body();
                    // The type comes from the notification, not from the server reply, and is
                    // written before the encounter is stored.
                    encounterResponse.getBeneficiaryEncounter().setEncounterType(encounterTypeId);
                    // Diagnoses are flattened into a list of descriptions only when at least one
                    // exists; an empty list leaves the diagnostic field as it was.
                    if (encounterResponse.getBeneficiaryEncounter().getDiagnoses().size() > 0) {
                        ArrayList<String> descriptions = new ArrayList<>();
                        for (Diagnosis diagnosis : encounterResponse.getBeneficiaryEncounter().getDiagnoses()) {
                            descriptions.add(diagnosis.getDescription());
                        }
                        encounterResponse.getBeneficiaryEncounter().setDiagnostic(descriptions);
                    }

                    User.getInstance().getBeneficiary().setEncounter(encounterResponse.getBeneficiaryEncounter());

                    // Defaults describe an unrated encounter: empty comment, 0 stars, empty date
                    // and no answers.
                    String comments = "";
                    int rating = 0;
                    boolean isRated = false;
                    String rateDate = "";
                    ArrayList<RateEncounterAnswer> rateEncounterAnswer = new ArrayList<>();

                    if(encounterResponse.getBeneficiaryEncounter().getRatedEncounter()!= null) {
                        // For example, a RatedEncounter with 4 stars gives isRated true and rating
                        // 4, while 0 stars keeps isRated false even though a record exists.
                        isRated = encounterResponse.getBeneficiaryEncounter().getRatedEncounter().getStarsRating() != 0 ? true : false;
                        comments = encounterResponse.getBeneficiaryEncounter().getRatedEncounter().getComments();
                        rating = encounterResponse.getBeneficiaryEncounter().getRatedEncounter().getStarsRating();
                        rateDate = encounterResponse.getBeneficiaryEncounter().getRatedEncounter().getCreatedDate();
                        rateEncounterAnswer = encounterResponse.getBeneficiaryEncounter().getRatedEncounter().getAnswers();
                    }

                    RateEncounterDialogFragment.newInstance(
                            isRated,
                            comments,
                            rating,
                            User.getInstance().getBeneficiaryProtectedId(),
                            encounterResponse.getBeneficiaryEncounter().getEncounterId(),
                            rateDate,
                            encounterResponse.getBeneficiaryEncounter().getEncounterType(),
                            rateEncounterAnswer,
                            encounterResponse.getBeneficiaryEncounter().getPcp().getName(),
                            encounterResponse.getBeneficiaryEncounter().getEncounterDate()).show(getFragmentManager(), RateEncounterDialogFragment.class.getSimpleName());
                }
            }

            @Override
            public void onFailure(Call<ResponseEncounter> call, Throwable t) {
                // Shows a short toast when the call fails.
                Toast.makeText(MessageDetailActivity.this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the lab result detail, passing the id under the "sampleID" extra.
     */
    private void goToLabResults(String sampleID){
        Intent intent = new Intent(this, LabResultDetailActivity.class);
        intent.putExtra("sampleID", sampleID);
        startActivity(intent);
    }

}
