package com.garnenix.membersapp.model.PRESS;

import java.util.List;

/** A question and its options, each option with the id sent back as the answer. */
public class PressQuestion {
    public int QuestionId;
    public String Text;
    public List<Option> Options;

    public static class Option {
        public int QuestionOptionId;
        public String Text;
    }
}
