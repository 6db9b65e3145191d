/*
 * Pairs a question id with the chosen option id; PressQuestionPostAnswersModel builds these for
 * posting.
 */
package com.garnenix.membersapp.model.PRESS;

public class PressQuestionAnswer {
    public int QuestionId;
    public int QuestionOptionId;

    public PressQuestionAnswer(int questionId, int questionOptionId) {
        QuestionId = questionId;
        QuestionOptionId = questionOptionId;
    }
}
