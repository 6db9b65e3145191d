/*
 * Retrofit declarations for the PRESS endpoints. All but the last put the beneficiary's protected
 * id in the path. They cover the disclaimer status and its acceptance, the list of questionnaires,
 * one questionnaire either blank or filled with a given answer set, posting answers, paged
 * results, and learning tips. Each method returns a Call that the caller must enqueue or execute.
 * Reading a blank questionnaire and reading an answered one parse into the same
 * QuestionnaireByIdResponseModel.
 */
package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.components.PressEducationCategoriesModel;
import com.garnenix.membersapp.components.PressQuestionnaireResultsResponseModel;
import com.garnenix.membersapp.model.PRESS.AddQuestionnairesAnswersResponseModel;
import com.garnenix.membersapp.model.PRESS.PressDisclaimerStatus;
import com.garnenix.membersapp.model.PRESS.PressQuestionPostAnswersModel;
import com.garnenix.membersapp.model.PRESS.QuestionnaireByIdResponseModel;
import com.garnenix.membersapp.model.PRESS.QuestionnariesResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * PRESS questionnaires, answers, results history and learning tips of one beneficiary.
 */
public interface PressInterface {

    @GET("api/press/beneficiary/{beneficiaryProtectedId}/disclaimer")
    Call<PressDisclaimerStatus> getDisclaimerStatus(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    /**
     * Acceptance is a POST with no body, and the reply is the same status model that
     * getDisclaimerStatus returns.
     */
    @POST("api/press/beneficiary/{beneficiaryProtectedId}/disclaimer/accept")
    Call<PressDisclaimerStatus> acceptDisclaimer(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/press/beneficiary/{beneficiaryProtectedId}/questionnaires")
    Call<QuestionnariesResponseModel> getQuestionnaires(@Path("beneficiaryProtectedId") String beneficiaryProtectedId);

    @GET("api/press/beneficiary/{beneficiaryProtectedId}/questionnaires/{questionnaireProtectedId}")
    Call<QuestionnaireByIdResponseModel> getQuestionnaire(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,
                                                          @Path("questionnaireProtectedId") String questionnaireProtectedId);

    /**
     * The questionnaire and answer ids fit the questionnaireIdProtected and
     * questionnaireAnswerIdProtected fields of a results entry.
     */
    @GET("api/press/beneficiary/{beneficiaryProtectedId}/questionnaires/{questionnaireProtectedId}/answers/{answerProtectedId}")
    Call<QuestionnaireByIdResponseModel> getAnsweredQuestionnaire(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,
                                                                  @Path("questionnaireProtectedId") String questionnaireProtectedId,
                                                                  @Path("answerProtectedId") String answerProtectedId);

    /**
     * All the answers travel in one JSON body, and the reply is an
     * AddQuestionnairesAnswersResponseModel.
     */
    @POST("api/press/beneficiary/{beneficiaryProtectedId}/answers")
    Call<AddQuestionnairesAnswersResponseModel> postAnswers(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,
                                                            @Body PressQuestionPostAnswersModel answers);

    /**
     * pageSize and page become query parameters, for example ".../results?pageSize=10&page=2".
     */
    @GET("api/press/beneficiary/{beneficiaryProtectedId}/results")
    Call<PressQuestionnaireResultsResponseModel> getResults(@Path("beneficiaryProtectedId") String beneficiaryProtectedId,
                                                            @Query("pageSize") int pageSize, @Query("page") int page);

    /**
     * The only endpoint here without a beneficiary id, so every member gets the same categories.
     */
    @GET("api/press/learningTips")
    Call<PressEducationCategoriesModel> getLearningTips();
}
