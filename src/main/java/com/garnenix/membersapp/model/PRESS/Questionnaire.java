package com.garnenix.membersapp.model.PRESS;

import java.util.List;

/** A questionnaire; Answers and Assessment are set once the member has answered it. */
public class Questionnaire {
    public String QuestionnaireIdProtected;
    public String Name;
    public List<PressQuestion> Questions;
    public List<PressQuestionAnswer> Answers;
    public String Assessment;
}
