/*
 * Stores the caregiver's entries in RegisterManager, then shows the step's progress and asks
 * MMMIntentService to validate the names, zip code and phone. The birth date is only stored in
 * RegisterManager, and AffiliateProfileFragment later sends it with the account.
 */
package com.garnenix.membersapp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMIntentService;

/**
 * The caregiver's name, zip code and phone (and, for a new account, date of birth, kept as the
 * account's birth date), validated against the member id entered before.
 */
public class CaregiverInfoFragment extends RegisterStepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_caregiver_info);
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterManager manager = RegisterManager.getInstance();
                manager.setCaregiverFirstname(text(view, R.id.et_register_first_name));
                manager.setCaregiverLastname(text(view, R.id.et_register_last_name));
                manager.setCaregiverZipCode(text(view, R.id.et_register_zip_code));
                manager.setCaregiverPhone(text(view, R.id.et_register_phone));
                // Stored as the affiliate date of birth, the field the account step reads, and not
                // sent with this check.
                manager.setAffiliateDob(text(view, R.id.et_register_birth_date));
                proceed();
                // Reads back the values just stored, so the request matches exactly what
                // RegisterManager now holds.
                MMMIntentService.startActionValidateCaregiverInfo(requireContext().getApplicationContext(),
                        manager.getCaregiverFirstname(), manager.getCaregiverLastname(),
                        manager.getCaregiverZipCode(), manager.getCaregiverPhone());
            }
        });
        return view;
    }
}
