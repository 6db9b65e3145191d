package com.garnenix.membersapp.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.responses.SecurityQuestion;

/**
 * Last step of a new account: three security questions from the catalogue (User keeps it, with an
 * empty first entry) and their answers; continuing creates the member or caregiver account with
 * everything entered before. RegistrationActivity calls onCommitAnswers once it is created.
 */
public class SecurityQuestionsFragment extends RegisterStepFragment {

    public interface OnFragmentInteractionListener {
        void onCommitAnswers();
    }

    private static final int[] QUESTIONS = {R.id.sp_register_question1, R.id.sp_register_question2, R.id.sp_register_question3};
    private static final int[] ANSWERS = {R.id.et_register_answer1, R.id.et_register_answer2, R.id.et_register_answer3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_security_questions);
        for (int id : QUESTIONS) {
            ArrayAdapter<SecurityQuestion> adapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_item, User.getInstance().getSecurityQuestions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) view.findViewById(id)).setAdapter(adapter);
        }
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] q = new String[3];
                String[] a = new String[3];
                for (int i = 0; i < 3; i++) {
                    SecurityQuestion question = (SecurityQuestion) ((Spinner) view.findViewById(QUESTIONS[i])).getSelectedItem();
                    q[i] = String.valueOf(question.getSecurityQuestionId());
                    a[i] = text(view, ANSWERS[i]);
                }
                RegisterManager m = RegisterManager.getInstance();
                Context context = requireContext().getApplicationContext();
                proceed();
                if (m.isMemberRegistration()) {
                    MMMIntentService.startActionRegistrateBeneficiaryAccount(context, m.getAffiliateDob(), m.getAffiliatePhone(),
                            m.getAffiliateZipCode(), m.getUsername(), m.getEmail(), m.getPassword(), m.getConfirmPassword(),
                            q[0], q[1], q[2], a[0], a[1], a[2]);
                } else {
                    MMMIntentService.startActionRegistrateCaregiverAccount(context, m.getCaregiverFirstname(), m.getCaregiverLastname(),
                            m.getCaregiverZipCode(), m.getAffiliateDob(), m.getCaregiverPhone(), m.getUsername(), m.getEmail(),
                            m.getPassword(), m.getConfirmPassword(), q[0], q[1], q[2], a[0], a[1], a[2]);
                }
            }
        });
        return view;
    }
}
