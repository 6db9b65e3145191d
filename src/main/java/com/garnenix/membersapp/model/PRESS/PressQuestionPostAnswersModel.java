package com.garnenix.membersapp.model.PRESS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The chosen option of each question (by question index in the map) of one questionnaire. */
public class PressQuestionPostAnswersModel {
    public String QuestionnaireIdProtected;
    public List<PressQuestionAnswer> Answers = new ArrayList<>();

    public PressQuestionPostAnswersModel(Questionnaire questionnaire, Map<Integer, Integer> questionAnswers) {
        QuestionnaireIdProtected = questionnaire.QuestionnaireIdProtected;
        for (Map.Entry<Integer, Integer> answer : questionAnswers.entrySet()) {
            Answers.add(new PressQuestionAnswer(questionnaire.Questions.get(answer.getKey()).QuestionId, answer.getValue()));
        }
    }
}
