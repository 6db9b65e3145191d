/*
 * Fills three spinners with the security-question catalogue that User holds and, on continue,
 * reads each spinner's selected question id with the matching answer field. It then starts either
 * the beneficiary or the caregiver registration request in MMMIntentService, using the details
 * RegisterManager gathered in earlier steps. The inherited proceed() is called before the request
 * is started, and the reply to that request is not handled in this fragment.
 */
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

    /**
     * QUESTIONS and ANSWERS are parallel arrays, so index i of each is the i-th question spinner
     * and its answer field; the click loop relies on both having exactly three entries.
     */
    private static final int[] QUESTIONS = {R.id.sp_register_question1, R.id.sp_register_question2, R.id.sp_register_question3};
    private static final int[] ANSWERS = {R.id.et_register_answer1, R.id.et_register_answer2, R.id.et_register_answer3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, container, R.layout.fragment_security_questions);
        for (int id : QUESTIONS) {
            // Each spinner gets its own adapter over the same catalogue list, so all three offer
            // the same choices, including the empty first entry; picking the same question twice
            // is passed on unchanged.
            ArrayAdapter<SecurityQuestion> adapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_item, User.getInstance().getSecurityQuestions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) view.findViewById(id)).setAdapter(adapter);
        }
        view.findViewById(R.id.btn_register_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] questionIds = new String[3];
                String[] answers = new String[3];
                for (int i = 0; i < 3; i++) {
                    // The selected entry's numeric id is turned into text with String.valueOf, so
                    // an id of 4 reaches the service as "4".
                    SecurityQuestion question = (SecurityQuestion) ((Spinner) view.findViewById(QUESTIONS[i])).getSelectedItem();
                    questionIds[i] = String.valueOf(question.getSecurityQuestionId());
                    answers[i] = text(view, ANSWERS[i]);
                }
                RegisterManager manager = RegisterManager.getInstance();
                // requireContext() throws once the fragment is no longer attached, so the
                // application context is captured before proceed() runs and is then used for the
                // service start.
                Context context = requireContext().getApplicationContext();
                proceed();
                // The member branch sends the affiliate's date of birth, phone and zip. The
                // caregiver branch sends the caregiver's name, zip and phone, but still the
                // affiliate's date of birth. Both then pass username, email, password and its
                // confirmation, followed by the three ids and the three answers in spinner order.
                if (manager.isMemberRegistration()) {
                    MMMIntentService.startActionRegistrateBeneficiaryAccount(context, manager.getAffiliateDob(), manager.getAffiliatePhone(),
                            manager.getAffiliateZipCode(), manager.getUsername(), manager.getEmail(), manager.getPassword(), manager.getConfirmPassword(),
                            questionIds[0], questionIds[1], questionIds[2], answers[0], answers[1], answers[2]);
                } else {
                    MMMIntentService.startActionRegistrateCaregiverAccount(context, manager.getCaregiverFirstname(), manager.getCaregiverLastname(),
                            manager.getCaregiverZipCode(), manager.getAffiliateDob(), manager.getCaregiverPhone(), manager.getUsername(), manager.getEmail(),
                            manager.getPassword(), manager.getConfirmPassword(), questionIds[0], questionIds[1], questionIds[2], answers[0], answers[1], answers[2]);
                }
            }
        });
        return view;
    }
}
