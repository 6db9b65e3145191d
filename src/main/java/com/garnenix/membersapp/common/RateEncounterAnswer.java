package com.garnenix.membersapp.common;

import java.io.Serializable;

/**
 * One answer of an encounter rating (sent in rateAnswers, read back in a rated encounter).
 */
public class RateEncounterAnswer implements Serializable {

    private int questionId;
    private String question;
    private String answer;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
