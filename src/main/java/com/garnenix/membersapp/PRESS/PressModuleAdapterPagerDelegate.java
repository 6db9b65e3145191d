package com.garnenix.membersapp.PRESS;

import android.util.Pair;

/**
 * Implemented by the activity that hosts PressModuleAdapter; its pages report answers and ask for
 * the stored ones through it. Question indexes start at 0 (question i is on page i + 1).
 */
public interface PressModuleAdapterPagerDelegate {

    void onMultipleOptionsQuestionAnswered(int questionIndex, int selection);

    void goToNextQuestionPageFrom(int questionIndex);

    boolean isLastPage(int currentQuestionIndex);

    /**
     * The chosen option id (null when none) and whether it came from the server.
     */
    Pair<Integer, Boolean> getMultipleSelectionAnswerForIfAny(int questionIndex);

    void onSubmitQuestionnaireBtnClicked();

    boolean questionnaireAnsweredFromServer();
}
