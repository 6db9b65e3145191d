/*
 * Offers the two account types as buttons and passes the choice straight to the hosting activity;
 * nothing is stored here, and no request or progress dialog is started.
 */
package com.garnenix.membersapp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnenix.membersapp.R;

/**
 * First step of a new account: the user registers as a plan member or as a caregiver.
 */
public class RegisterTypeFragment extends RegisterStepFragment {

    public interface OnFragmentInteractionListener {
        void onMemberRegistrationClick();

        void onCaregiverRegistrationClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate also wires the shared cancel button to the activity's onCancel.
        View view = inflate(inflater, container, R.layout.fragment_register_type);
        // The host activity must implement this interface; otherwise the cast throws
        // ClassCastException as soon as the view is created.
        final OnFragmentInteractionListener listener = (OnFragmentInteractionListener) requireActivity();
        view.findViewById(R.id.btn_register_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberRegistrationClick();
            }
        });
        view.findViewById(R.id.btn_register_caregiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCaregiverRegistrationClick();
            }
        });
        return view;
    }
}
