/*
 * Request body answering one security question, identified by its id.
 */
package com.garnenix.membersapp.model.requests;

public class SecurityAnswerParams {
    public int QuestionId;
    public String Answer;
}
