package com.garnenix.membersapp.profile;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Navegable;
import com.garnenix.membersapp.common.SpinnerDialog;

/**
 * Base of the registration wizard's steps: each shows its own progress while its request runs
 * (RegistrationActivity closes it through SpinnerDialog when the result arrives), and its cancel
 * button leaves the wizard through the activity's Navegable.onCancel.
 */
abstract class RegisterStepFragment extends Fragment implements SpinnerDialog {

    private ProgressDialog progress;

    /** Inflates the step's layout and wires its cancel button. */
    View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
        View view = inflater.inflate(layout, container, false);
        view.findViewById(R.id.btn_register_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Navegable) requireActivity()).onCancel();
            }
        });
        return view;
    }

    /** Tells the activity the step goes on, and shows the progress of the step's request. */
    void proceed() {
        ((Navegable) requireActivity()).onContinue();
        OnProgressShow();
    }

    static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void OnProgressShow() {
        progress = ProgressDialog.show(requireContext(), "", getString(R.string.checking_data), true);
    }

    @Override
    public void OnProgressDismiss() {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
