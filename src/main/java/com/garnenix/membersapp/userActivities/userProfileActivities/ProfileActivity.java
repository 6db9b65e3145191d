/*
 * Builds the profile screen from asynchronous requests. onCreate fills the name, username and
 * button visibility from the User singleton, then asks MMMIntentService for the profile parts.
 * Each answer comes back as a broadcast whose action is PREFIX plus a request name. One receiver
 * fills the info, card, PCP and caregiver views; a second handles the account actions started from
 * dialogs and chains follow-up requests. Both receivers are registered only between onResume and
 * onPause, so an answer broadcast while the screen is paused never reaches this activity.
 */
package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.MMMActivityHeaderReadOnly;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SettingsActivity;
import com.garnenix.membersapp.common.AffiliatesPcp;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Caregiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.responses.SecurityQuestion;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.requests.InviteCaregiverParams;
import com.garnenix.membersapp.profile.RegistrationActivity;
import com.google.gson.Gson;

import java.util.List;

/**
 * The signed-in user's profile. A member (or a caregiver viewing a member) sees the personal
 * information, the plan card, the PCP and the caregivers; a caregiver sees his own personal
 * information. Each part is filled when its broadcast arrives; the settings button opens
 * SettingsActivity. On the user's own profile, buttons change the password and the security
 * questions, and a member invites a caregiver or (feature RemoveCaregiver) removes one.
 */
public class ProfileActivity extends MMMActivityHeaderReadOnly {

    /**
     * Every action both receivers listen for starts with this prefix. onReceive cuts it off by
     * length to get the bare request name, so it must match the start of the service's action
     * strings exactly.
     */
    private static final String PREFIX = "com.garnenix.membersapp.common.MMMIntentService.";
    /**
     * Request names whose answers fill the profile views. onResume registers PREFIX plus each one,
     * and a name only has an effect if receiver's switch has a case for it.
     */
    private static final String[] ACTIONS = {"getPersonalInformation", "getCardInformation", "getPCP", "getMyCaregivers", "getCaregiverPersonalInformation"};

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a result of 28 counts as success here; a missing extra defaults to 8 and so
            // fails. Failures are appended rather than set, so several failed requests stack their
            // reasons line by line. The network error text stands in when no reason came.
            if (intent.getIntExtra("result", 8) != 28) {
                String reason = intent.getStringExtra("fail-reasons");
                ((TextView) findViewById(R.id.profile_info)).append("\n" + (reason != null ? reason : getString(R.string.error_network)));
                return;
            }
            User user = User.getInstance();
            // The switch runs on the bare request name, and an action without a case is ignored.
            switch (intent.getAction().substring(PREFIX.length())) {
                case "getPersonalInformation":
                    StringBuilder info = new StringBuilder(getString(R.string.profile_phone, user.getMainPhoneNumber()));
                    for (Beneficiary.Address address : user.getBeneficiary().getAddresses()) {
                        info.append('\n').append(address.getAddressLine1()).append(", ").append(address.getCountryName())
                                .append(' ').append(address.getZipCode());
                    }
                    ((TextView) findViewById(R.id.profile_info)).setText(info);
                    break;
                case "getCardInformation":
                    showCard(R.id.profile_card_front, user.getFrontCardImage());
                    showCard(R.id.profile_card_back, user.getBackCardImage());
                    break;
                // The empty-list text shows whenever Helper.getPcpEmpty() is true. Otherwise pcp
                // is read for name, specialty and phone on three lines, so it must be set in that
                // case.
                case "getPCP":
                    AffiliatesPcp pcp = user.getAffiliatesPcp();
                    ((TextView) findViewById(R.id.profile_pcp)).setText(Helper.getPcpEmpty() ? getString(R.string.empty_list)
                            : pcp.getName() + "\n" + pcp.getSpecialty() + "\n" + pcp.getPhoneNumber());
                    break;
                case "getMyCaregivers":
                    // Names are joined one per line, and trim removes the trailing newline; with
                    // two caregivers the text is "A B\nC D". An empty builder means the list had
                    // no entries and shows the empty-list text.
                    StringBuilder names = new StringBuilder();
                    for (Caregiver caregiver : user.getCaregivers()) {
                        names.append(caregiver.getFirstName()).append(' ').append(caregiver.getLastName()).append('\n');
                    }
                    ((TextView) findViewById(R.id.profile_caregivers)).setText(names.length() == 0 ? getString(R.string.empty_list) : names.toString().trim());
                    break;
                case "getCaregiverPersonalInformation":
                    // The caregiver's own name, e-mail and phone replace the info text. onCreate
                    // asks for this answer only when the user is neither a member nor in read-only
                    // mode.
                    Caregiver me = user.getCaregiver();
                    ((TextView) findViewById(R.id.profile_info)).setText(me.getFirstName() + " " + me.getLastName()
                            + "\n" + me.getEmail() + "\n" + me.getPhoneNumber());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        User user = User.getInstance();
        ((TextView) findViewById(R.id.profile_name)).setText(user.getDisplayName());
        ((TextView) findViewById(R.id.profile_username)).setText(user.getUsername());
        findViewById(R.id.profile_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        // The member's clinical information (chronic conditions and drugs) opens from the profile it belongs to.
        View clinicalInfo = findViewById(R.id.profile_clinical_info);
        // Shown for a member, or for anyone viewing a member in read-only mode. The click listener
        // is set either way, but a GONE view cannot be clicked.
        clinicalInfo.setVisibility(user.isMember() || CaregiverManager.getInstance().isInReadOnlyMode() ? View.VISIBLE : View.GONE);
        clinicalInfo.setOnClickListener(v -> startActivity(new Intent(this, ClinicalInfoActivity.class)));
        // RegistrationActivity's conversions, for the user's own account: a member becomes a caregiver too, a caregiver a member too.
        boolean own = !CaregiverManager.getInstance().isInReadOnlyMode();
        // The two conversions exclude each other. A user who is both member and caregiver, or who
        // is viewing another member, sees neither button.
        offerConversion(R.id.profile_become_caregiver, own && user.isMember() && !user.isCaregiver(), "becomeCaregiver");
        offerConversion(R.id.profile_become_member, own && user.isCaregiver() && !user.isMember(), "becomeAffiliate");
        // In read-only mode own is false, so every account button is hidden. Invite and remove
        // also need a member, and remove additionally needs the RemoveCaregiver feature.
        offerAccountAction(R.id.profile_change_password, own, Constants.GoogleAnalytics.Profile.ChangePassword, this::changePassword);
        // The member's question ids first, then the catalogue (accountReceiver).
        offerAccountAction(R.id.profile_change_questions, own, Constants.GoogleAnalytics.Profile.ChangeSecurity,
                () -> MMMIntentService.startActionGetUserProfileSecurityQuestions(getApplicationContext()));
        offerAccountAction(R.id.profile_invite_caregiver, own && user.isMember(), Constants.GoogleAnalytics.Profile.InviteCaregiver, this::inviteCaregiver);
        offerAccountAction(R.id.profile_remove_caregiver, own && user.isMember() && User.hasFeature(FeaturesConstants.RemoveCaregiver),
                Constants.GoogleAnalytics.Profile.CaregiverList, this::removeCaregiver);

        // The requests pick the viewed member in read-only mode (RestAPIClient.id()).
        String id = user.getBeneficiaryProtectedIdForATuMesa();
        // This is the same condition as for the clinical-info button. A member or read-only viewer
        // gets four requests, each answer filling its own view; anyone else only asks for the
        // caregiver's own information.
        if (user.isMember() || CaregiverManager.getInstance().isInReadOnlyMode()) {
            MMMIntentService.startActionGetPersonalInformation(getApplicationContext(), id);
            MMMIntentService.startActionGetCardInformation(getApplicationContext(), id);
            MMMIntentService.startActionGetPCP(getApplicationContext(), id);
            MMMIntentService.startActionGetMyCaregivers(getApplicationContext(), id);
        } else {
            MMMIntentService.startActionGetCaregiverPersonalInformation(getApplicationContext());
        }
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Profile.Main, null);
    }

    /**
     * Hides or shows a conversion button. A click opens RegistrationActivity with the given extra
     * set to true and finishes this screen, so going back from registration does not return to it.
     */
    private void offerConversion(int buttonId, boolean offered, String extra) {
        View button = findViewById(buttonId);
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            startActivity(new Intent(this, RegistrationActivity.class).putExtra(extra, true));
            finish();
        });
    }

    /**
     * The card images arrive as Base64 text and are decoded to bytes for BitmapFactory.
     * BitmapFactory gives null for bytes it cannot read, and the ImageView is then left with no
     * image.
     */
    private void showCard(int viewId, String base64Png) {
        byte[] png = Base64.decode(base64Png, Base64.DEFAULT);
        ((ImageView) findViewById(viewId)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filters are built again from ACTIONS and ACCOUNT_ACTIONS on each resume, because
        // onPause removes both receivers.
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        registerReceiver(receiver, filter);
        IntentFilter accountActions = new IntentFilter();
        for (String action : ACCOUNT_ACTIONS) {
            accountActions.addAction(PREFIX + action);
        }
        // The account receiver has its own filter, so account answers never reach the profile
        // switch and the reverse.
        registerReceiver(accountReceiver, accountActions);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver must have been registered by onResume, or unregisterReceiver throws; the
        // two methods must stay paired.
        unregisterReceiver(receiver);
        unregisterReceiver(accountReceiver);
    }

    // ---- The account's actions: each answer shows in a dialog, a refusal with the server's reason.

    private static final String[] ACCOUNT_ACTIONS = {"changePassword", "userProfileSecurityQuestions", "securityQuestions", "changeSecurityQuestion",
            "inviteCaregiver", "removeCaregiver"};
    /**
     * Spinner and answer field ids of the questions form, in matching order. QUESTIONS[i] goes
     * with ANSWERS[i] and with the user's i-th question id in showQuestions.
     */
    private static final int[] QUESTIONS = {R.id.sp_register_question1, R.id.sp_register_question2, R.id.sp_register_question3};
    private static final int[] ANSWERS = {R.id.et_register_answer1, R.id.et_register_answer2, R.id.et_register_answer3};

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Here only a result of 8, or no result extra, is a refusal; any other value is
            // handled as success. The server's reason is shown in a dialog.
            if (intent.getIntExtra("result", 8) == 8) {
                UIHelper.promptMessage(null, intent.getStringExtra("fail-reasons"), ProfileActivity.this, null);
                return;
            }
            switch (intent.getAction().substring(PREFIX.length())) {
                case "changePassword":
                    UIHelper.promptMessage(null, getString(R.string.profile_password_changed), ProfileActivity.this, null);
                    break;
                // This is the first step of changing questions: the user's own question ids have
                // arrived, so the full catalogue is requested next. Its answer,
                // "securityQuestions", opens the dialog.
                case "userProfileSecurityQuestions":
                    MMMIntentService.startActionGetSecurityQuestions(getApplicationContext());
                    break;
                case "securityQuestions":
                    showQuestions();
                    break;
                case "changeSecurityQuestion":
                    UIHelper.promptMessage(null, getString(R.string.profile_questions_changed), ProfileActivity.this, null);
                    break;
                case "inviteCaregiver":
                    UIHelper.promptMessage(null, getString(R.string.profile_caregiver_invited), ProfileActivity.this, null);
                    break;
                case "removeCaregiver":
                    // After a removal the caregiver list is requested again. Its answer goes to
                    // receiver, which rewrites the caregivers view.
                    MMMIntentService.startActionGetMyCaregivers(getApplicationContext(), User.getInstance().getBeneficiaryProtectedIdForATuMesa());
                    break;
            }
        }
    };

    /**
     * Works like offerConversion, but a click first logs analyticsName with the app's tracker and
     * then runs action. A shown button is therefore counted even when its dialog is later
     * cancelled.
     */
    private void offerAccountAction(int buttonId, boolean offered, String analyticsName, Runnable action) {
        View button = findViewById(buttonId);
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            ((App) getApplication()).getDefaultTracker().logEvent(analyticsName, null);
            action.run();
        });
    }

    /**
     * Returns the raw text of an EditText inside an inflated form. Callers trim it where they need
     * to, and changePassword sends its fields untrimmed.
     */
    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** The server checks the new password as it does a new account's. */
    private void changePassword() {
        // The form is inflated without a parent because setView attaches it to the dialog. The
        // positive button sends the username, current, new and confirmation passwords as typed,
        // with no check here. The answer arrives as "changePassword" in accountReceiver.
        final View form = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_change_password)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> MMMIntentService.startActionChangeUserPassword(getApplicationContext(),
                        User.getInstance().getUsername(), text(form, R.id.et_current_password), text(form, R.id.et_new_password),
                        text(form, R.id.et_confirm_password)))
                .show();
    }

    /** The registration's questions step in a dialog, each question set to the one the user has. */
    private void showQuestions() {
        final View form = getLayoutInflater().inflate(R.layout.fragment_security_questions, null);
        // The dialog is shown before the spinners are filled; they sit inside its view, so filling
        // them afterwards still takes effect.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.profile_change_questions).setView(form).show();
        User user = User.getInstance();
        List<SecurityQuestion> catalogue = user.getSecurityQuestions();
        int[] mine = {user.getQuestion1Id(), user.getQuestion2Id(), user.getQuestion3Id()};
        for (int i = 0; i < 3; i++) {
            // Each spinner gets its own adapter over the same catalogue list, so one question can
            // be picked in several spinners.
            ArrayAdapter<SecurityQuestion> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, catalogue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = form.findViewById(QUESTIONS[i]);
            spinner.setAdapter(adapter);
            // Selects the catalogue entry whose id equals the user's i-th question id. With no
            // match the spinner stays on its first entry; with duplicate ids the last match wins,
            // because the loop never breaks.
            for (int q = 0; q < catalogue.size(); q++) {
                if (catalogue.get(q).getSecurityQuestionId() == mine[i]) spinner.setSelection(q);
            }
        }
        form.findViewById(R.id.btn_register_cancel).setOnClickListener(v -> dialog.dismiss());
        // Continue reads each spinner's selected question and its trimmed answer, closes the
        // dialog and sends all six values. Nothing here checks for empty answers or repeated
        // questions, and the answer arrives as "changeSecurityQuestion".
        form.findViewById(R.id.btn_register_continue).setOnClickListener(v -> {
            int[] ids = new int[3];
            String[] answers = new String[3];
            for (int i = 0; i < 3; i++) {
                ids[i] = ((SecurityQuestion) ((Spinner) form.findViewById(QUESTIONS[i])).getSelectedItem()).getSecurityQuestionId();
                answers[i] = text(form, ANSWERS[i]).trim();
            }
            dialog.dismiss();
            MMMIntentService.startActionChangeSecurityQuestion(getApplicationContext(), ids[0], ids[1], ids[2], answers[0], answers[1], answers[2]);
        });
    }

    /** An empty or malformed e-mail (ForgotDataActivity's check) is refused before sending. */
    private void inviteCaregiver() {
        final View form = getLayoutInflater().inflate(R.layout.dialog_invite_caregiver, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_invite_caregiver)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Fields are trimmed before the check, so an e-mail with surrounding spaces
                    // still passes. By the time the check fails, the positive button has already
                    // closed the dialog, so the user must open it again.
                    InviteCaregiverParams params = new InviteCaregiverParams();
                    params.FirstName = text(form, R.id.et_invite_first_name).trim();
                    params.LastName = text(form, R.id.et_invite_last_name).trim();
                    params.Email = text(form, R.id.et_invite_email).trim();
                    if (!Patterns.EMAIL_ADDRESS.matcher(params.Email).matches()) {
                        UIHelper.promptMessage(null, getString(R.string.error_invalid_email), this, null);
                        return;
                    }
                    // The parameters are serialized with Gson and sent as one JSON string. The
                    // answer arrives as "inviteCaregiver".
                    MMMIntentService.startActionInviteCaregivers(getApplicationContext(), new Gson().toJson(params));
                })
                .show();
    }

    /** The caregiver list to pick from, then a confirmation; the list is fetched again once removed. */
    private void removeCaregiver() {
        // The picker uses the caregiver list currently held on User. A null or empty list only
        // shows the empty-list text.
        final List<Caregiver> caregivers = User.getInstance().getCaregivers();
        if (caregivers == null || caregivers.isEmpty()) {
            UIHelper.promptMessage(null, getString(R.string.empty_list), this, null);
            return;
        }
        // names is built in the same order as caregivers, so an index into one points at the same
        // person in the other.
        String[] names = new String[caregivers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = caregivers.get(i).getFirstName() + " " + caregivers.get(i).getLastName();
        }
        // Picking an item closes the list and opens a confirmation that names the chosen
        // caregiver. The "which" index from the first dialog then selects the contact id that is
        // sent.
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_remove_caregiver)
                .setItems(names, (list, which) -> new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.profile_confirm_remove_caregiver, names[which]))
                        .setNegativeButton(R.string.language_no, null)
                        .setPositiveButton(R.string.language_yes, (dialog, yes) ->
                                MMMIntentService.startActionRemoveCaregiver(getApplicationContext(), caregivers.get(which).getContactId()))
                        .show())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
