/*
 * Response wrapper holding the list of questionnaires returned for a beneficiary.
 */
package com.garnenix.membersapp.model.PRESS;

import java.util.List;

public class QuestionnariesResponseModel {
    public List<Questionnaire> Questionnaires;
}
