package com.garnenix.membersapp.PRESS;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garnenix.membersapp.model.PRESS.Questionnaire;
import com.garnenix.membersapp.model.PRESS.QuestionnaireByIdResponseModel;

/**
 * Pages of one questionnaire: page 0 welcomes (or shows the assessment once answered), page i + 1
 * holds question i.
 */
public class PressModuleAdapter extends FragmentStatePagerAdapter {

    private final Questionnaire questionnaire;

    public PressModuleAdapter(QuestionnaireByIdResponseModel response, FragmentManager fm) {
        this(response.Questionnaire, fm);
    }

    public PressModuleAdapter(Questionnaire questionnaire, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.questionnaire = questionnaire;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PressModulePageFragment.newWelcomePage(questionnaire.Name, questionnaire.Assessment);
        }
        return PressModulePageFragment.newQuestionPage(position - 1, questionnaire.Questions.get(position - 1));
    }

    @Override
    public int getCount() {
        return questionnaire.Questions != null ? questionnaire.Questions.size() + 1 : 1;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a new assessment shows at once.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
