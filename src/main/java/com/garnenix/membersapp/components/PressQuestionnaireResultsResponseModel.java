package com.garnenix.membersapp.components;

import java.util.List;

/** One page of answered questionnaires, newest first; itemsTotal counts all pages. */
public class PressQuestionnaireResultsResponseModel {
    public int itemsTotal;
    public List<QuestionnaireResult> QuestionnaireAnswer;

    public static class QuestionnaireResult {
        public String questionnaireIdProtected;
        public String questionnaireAnswerIdProtected;
        public String name;
        public String assessment;
        public String answeredDate;
    }
}
