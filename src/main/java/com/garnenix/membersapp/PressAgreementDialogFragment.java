/*
 * Shows the PRESS disclaimer as a non-cancellable platform DialogFragment and reports the member's
 * choice through OnDismissListener. Acceptance takes a round trip to the server through
 * RestAPIClient. The accept button is disabled while the request runs and, after any failure,
 * re-enabled to match the checkbox. The host must set the listener before either button is tapped,
 * and the host dismisses the dialog itself.
 */
package com.garnenix.membersapp;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.PRESS.PressDisclaimerStatus;
import com.garnenix.membersapp.network.RestAPIClient;

/**
 * The PRESS disclaimer. Accept is enabled once the member ticks that they have read it; accepting
 * records it on the server, and only a status that comes back accepted is a valid acceptance.
 * Decline hands back to the host. It cannot be cancelled, so one of the two callbacks always runs.
 */
@SuppressWarnings("deprecation")
public class PressAgreementDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onValidAcceptance();

        void onDecline();
    }

    private OnDismissListener onDismissListener;

    public static PressAgreementDialogFragment newInstance() {
        PressAgreementDialogFragment fragment = new PressAgreementDialogFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.press_disclaimer_title);
        View view = inflater.inflate(R.layout.dialog_press_agreement, container, false);
        final CheckBox agree = view.findViewById(R.id.cb_press_agree);
        final Button accept = view.findViewById(R.id.btn_press_accept);
        Button decline = view.findViewById(R.id.btn_press_decline);

        // Starts disabled to match the unticked checkbox; the listener below then follows each
        // tick.
        accept.setEnabled(false);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                accept.setEnabled(isChecked);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot send it twice.
                accept.setEnabled(false);
                postAcceptance(agree, accept);
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissListener.onDecline();
            }
        });
        return view;
    }

    private void postAcceptance(final CheckBox agree, final Button accept) {
        // Captured before the request; the callbacks use it for the toast.
        final Context context = getActivity();
        new RestAPIClient(new RestApiClientInt<PressDisclaimerStatus>() {
            @Override
            public void response(PressDisclaimerStatus res) {
                // A null status, or one not marked accepted, takes the same path as a network
                // failure.
                if (res != null && res.disclaimerAccepted) {
                    onDismissListener.onValidAcceptance();
                } else {
                    failure();
                }
            }

            @Override
            public void failure() {
                // The dialog stays, so the member can try again or decline.
                accept.setEnabled(agree.isChecked());
                Toast.makeText(context, R.string.error_generic_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(PressDisclaimerStatus res) {
                // The error body is not read; the member sees the generic message.
                failure();
            }
        }, context).acceptPressDisclaimer();
    }
}
