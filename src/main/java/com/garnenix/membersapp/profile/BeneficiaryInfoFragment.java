package com.garnenix.membersapp.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMIntentService;

/**
 * The member's date of birth, phone and zip code, which must match the plan's records. A new
 * member account validates them; a caregiver becoming a member converts the account with them;
 * a caregiver adding a member links that member with them.
 */
public class BeneficiaryInfoFragment extends RegisterStepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_beneficiary_info);
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterManager manager = RegisterManager.getInstance();
                String dob = text(view, R.id.et_register_birth_date);
                String phone = text(view, R.id.et_register_phone);
                String zip = text(view, R.id.et_register_zip_code);
                manager.setAffiliateDob(dob);
                manager.setAffiliatePhone(phone);
                manager.setAffiliateZipCode(zip);
                proceed();

                Context context = requireContext().getApplicationContext();
                if (manager.isBecomeAffiliateProcess()) {
                    MMMIntentService.startActionConvertIntoBeneficiary(context, dob, zip, phone);
                } else if (manager.isAddAffiliateProcess()) {
                    MMMIntentService.startActionAddAffiliate(context, manager.getAffiliateCardNumber(), dob, phone, zip);
                } else {
                    MMMIntentService.startActionValidateBeneficiaryInfo(context, dob, phone, zip);
                }
            }
        });
        return view;
    }
}
