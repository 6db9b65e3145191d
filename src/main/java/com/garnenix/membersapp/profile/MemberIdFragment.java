package com.garnenix.membersapp.profile;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMIntentService;

/**
 * The plan member id (of the user, or of the member a caregiver looks after), typed or scanned
 * from the card: the scan asks for the camera (request 0), on which RegistrationActivity opens
 * CardNumberScanActivity; the number it keeps in RegisterManager shows here on return.
 */
public class MemberIdFragment extends RegisterStepFragment {

    private EditText memberId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_member_id);
        memberId = view.findViewById(R.id.et_register_member_id);
        view.findViewById(R.id.btn_scan_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            }
        });
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = text(view, R.id.et_register_member_id);
                RegisterManager.getInstance().setAffiliateCardNumber(id);
                proceed();
                MMMIntentService.startActionValidateMemberId(requireContext().getApplicationContext(), id);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String number = RegisterManager.getInstance().getAffiliateCardNumber();
        if (number != null) {
            memberId.setText(number);
        }
    }
}
