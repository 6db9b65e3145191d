/*
 * Response wrapper holding the single questionnaire fetched by its protected id.
 */
package com.garnenix.membersapp.model.PRESS;

public class QuestionnaireByIdResponseModel {
    public Questionnaire Questionnaire;
}
