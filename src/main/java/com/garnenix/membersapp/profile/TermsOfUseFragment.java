/*
 * Shows the terms layout and reports a press of the accept button to the hosting activity through
 * onAcceptTerms.
 */
package com.garnenix.membersapp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnenix.membersapp.R;

/**
 * The terms of use of a new account; accepting them goes on to the member id.
 */
public class TermsOfUseFragment extends RegisterStepFragment {

    public interface OnFragmentInteractionListener {
        void onAcceptTerms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.fragment_terms_of_use);
        // The host activity must implement OnFragmentInteractionListener. The cast happens at
        // click time, so a host without it fails only when accept is pressed.
        view.findViewById(R.id.btn_accept_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) requireActivity()).onAcceptTerms();
            }
        });
        return view;
    }
}
