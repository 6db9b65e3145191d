/*
 * Collects the account's credentials and hands them to MMMIntentService, which runs the checks
 * while the step's progress dialog is up. The username check starts whenever the field loses focus
 * with text, and its answer is shown by setUsernameAvailable. Continuing stores the credentials in
 * RegisterManager. It then picks the phone, zip code and names according to whether the
 * registration is for a member or a caregiver.
 */
package com.garnenix.membersapp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMIntentService;

/**
 * The new account's username, e-mail and password. Leaving the username field asks whether the
 * name is free (RegistrationActivity answers through setUsernameAvailable); continuing has the
 * server check the whole account with the member or caregiver details entered before.
 */
public class AffiliateProfileFragment extends RegisterStepFragment {

    /**
     * Set in onCreateView; setUsernameAvailable writes to it, so it needs this fragment's view to
     * have been created first.
     */
    private TextView usernameStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_affiliate_profile);
        usernameStatus = view.findViewById(R.id.tv_register_username_status);
        view.findViewById(R.id.et_register_username).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = text(view, R.id.et_register_username);
                // The listener fires on both gaining and losing focus; only losing it with a
                // non-empty name sends a check, and each loss sends a new one even for an
                // unchanged name.
                if (!hasFocus && !username.isEmpty()) {
                    MMMIntentService.startActionValidateUsernameAvailability(requireContext().getApplicationContext(), username);
                }
            }
        });
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterManager manager = RegisterManager.getInstance();
                manager.setAccount(text(view, R.id.et_register_username), text(view, R.id.et_register_email),
                        text(view, R.id.et_register_password), text(view, R.id.et_register_confirm_password));
                // Read once so the arguments below pick member or caregiver data consistently; the
                // date of birth sent is whichever the earlier info step stored as affiliate date
                // of birth.
                boolean member = manager.isMemberRegistration();
                // Shows the progress dialog before the request is started; the activity closes it
                // when the result comes back.
                proceed();
                // A caregiver's account is checked with the caregiver's names, zip code and phone.
                MMMIntentService.startActionValidateAccountInfo(requireContext().getApplicationContext(),
                        manager.getUsername(), manager.getEmail(), manager.getPassword(), manager.getConfirmPassword(),
                        manager.getAffiliateDob(),
                        member ? manager.getAffiliatePhone() : manager.getCaregiverPhone(),
                        member ? manager.getAffiliateZipCode() : manager.getCaregiverZipCode(),
                        member ? null : manager.getCaregiverFirstname(),
                        member ? null : manager.getCaregiverLastname());
            }
        });
        return view;
    }

    public void setUsernameAvailable(boolean available) {
        // Available names are shown in the primary color, taken ones in red.
        usernameStatus.setText(available ? R.string.register_username_available : R.string.register_username_taken);
        usernameStatus.setTextColor(getResources().getColor(available ? R.color.colorPrimary : R.color.red_status_bar));
    }
}
