/*
 * Response body listing frequently asked questions, each a plain pair of question text and answer
 * text, read through a single getter.
 */
package com.garnenix.membersapp.model.FAQModels;

import java.util.List;

public class FAQResponseModel {
    private List<FrequentlyAskedQuestion> frequentlyAskedQuestions;

    public List<FrequentlyAskedQuestion> getFrequentlyAskedQuestions() {
        return frequentlyAskedQuestions;
    }

    public static class FrequentlyAskedQuestion {
        public String question;
        public String answer;
    }
}
