/*
 * Answer to posting questionnaire answers, carrying the returned assessment text.
 */
package com.garnenix.membersapp.model.PRESS;

public class AddQuestionnairesAnswersResponseModel {
    public String Assessment;
}
