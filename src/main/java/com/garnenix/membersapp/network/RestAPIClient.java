/*
 * Wraps the app's Retrofit services so a screen can start a call and get its outcome through one
 * RestApiClientInt callback. Each public method builds a Call from a service interface created on
 * one of three RetrofitClientInstance factories (client, OAuth or user) and hands it to send. send
 * enqueues the call and routes the outcome to response or failure. Most calls put the beneficiary
 * protected id into the request, but the wallet list uses the plain beneficiary id. A true
 * providers flag makes send unwrap a successful OTCProvidersResponseModel into its list.
 */
package com.garnenix.membersapp.network;

import android.content.Context;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.EnvironmentUtils;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderModel;
import com.garnenix.membersapp.components.OTCBeneficiaryAddress;
import com.garnenix.membersapp.components.OrderDetailPaymentRequestModel;
import com.garnenix.membersapp.interfaces.ATuMesaInterface;
import com.garnenix.membersapp.interfaces.ConfigurationsInterface;
import com.garnenix.membersapp.interfaces.LoginInterface;
import com.garnenix.membersapp.interfaces.OTCInterface;
import com.garnenix.membersapp.interfaces.PressInterface;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.interfaces.UserSettingsInterface;
import com.garnenix.membersapp.interfaces.Wallet;
import com.garnenix.membersapp.model.PRESS.PressQuestionPostAnswersModel;
import com.garnenix.membersapp.model.requests.InviteCaregiverParams;
import com.garnenix.membersapp.model.wallet.AddWalletModel;
import com.garnenix.membersapp.model.wallet.DeleteWalletModel;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Invocation;
import retrofit2.Response;

/**
 * One typed callback per client; an instance may run several calls. Results arrive on the main
 * thread: 2xx gives response(body) (the body may be null), another status gives failure(error body
 * parsed into the call's type) or failure() when it cannot be parsed, a transport error failure().
 * The beneficiary id comes from User (the viewed member in caregiver read-only mode).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RestAPIClient {

    // Every call reports here with no tag saying which call it was. A screen running several calls
    // at once must tell the results apart by their type.
    private final RestApiClientInt callback;
    // Passed to RetrofitClientInstance each time a service is created.
    private final Context context;

    public RestAPIClient(RestApiClientInt callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Creates a new UserSettingsInterface proxy on the user instance on every call; nothing is
    // cached here.
    private UserSettingsInterface profile() {
        return RetrofitClientInstance.getRetrofitUserInstance(context).create(UserSettingsInterface.class);
    }

    // Same pattern as profile(), for ATuMesaInterface.
    private ATuMesaInterface aTuMesa() {
        return RetrofitClientInstance.getRetrofitUserInstance(context).create(ATuMesaInterface.class);
    }

    // Same pattern as profile(), for PressInterface.
    private PressInterface press() {
        return RetrofitClientInstance.getRetrofitUserInstance(context).create(PressInterface.class);
    }

    // Read when each call is built, not at construction, so a change of member in User between
    // calls shows up in the next request.
    private static String id() {
        return User.getInstance().getBeneficiaryProtectedIdForATuMesa();
    }

    // pre-login calls use the client token
    public void forgotPassword(String email) {
        // Reuses InviteCaregiverParams with only Email set; FirstName and LastName stay null.
        InviteCaregiverParams params = new InviteCaregiverParams();
        params.Email = email;
        send(RetrofitClientInstance.getRetrofitClientInstance(context).create(UserSettingsInterface.class).getForgotPasswordCall(params), false);
    }

    // Also built on the client instance; scopeCode is forwarded unchanged.
    public void getConfigurations(String scopeCode) {
        send(RetrofitClientInstance.getRetrofitClientInstance(context).create(ConfigurationsInterface.class).getConfigurations(scopeCode), false);
    }

    // OAuth password grant: LoginInterface.login receives the literal "password", the credentials,
    // the app scope and the environment's API resource, in that order.
    public void loginUser(String username, String password) {
        send(RetrofitClientInstance.getRetrofitOAuthInstance(context).create(LoginInterface.class)
                .login("password", username, password, Constants.APP_SCOPE, EnvironmentUtils.Environment.getApiResource()), false);
    }

    // Unlike the calls below it, takes no beneficiary id argument.
    public void getUserBasicProfile() { send(profile().getBasicProfileResponseCall(), false); }
    // Each of these passes id() as the first argument; getEncounters forwards encTypeId as it is.
    public void getPersonalInfo() { send(profile().getPersonalInfoCall(id()), false); }
    public void getClinicalInfo() { send(profile().getClinicalInfoCall(id()), false); }
    public void getCardInfo() { send(profile().getCardInfoCall(id()), false); }
    public void getBenefitPlan() { send(profile().getBenefitPlanCall(id()), false); }
    public void getMyCaregivers() { send(profile().getMyCaregiversCall(id()), false); }
    public void getPreventiveCareMeasures() { send(profile().getPreventiveCareMeasuresCall(id()), false); }
    public void getEncounters(String encTypeId) { send(profile().getEncountersCall(id(), encTypeId), false); }
    public void getPcpMedications() { send(profile().getPcpMedicationsCall(id()), false); }
    public void getHospitalizations() { send(profile().getHospitalizationsCall(id()), false); }

    // body is a JSON string that is parsed before anything is enqueued. Malformed JSON makes Gson
    // throw on the caller's thread, and a null string yields null params.
    public void getInviteCaregiver(String body) {
        send(profile().getInviteCaregiverCall(new Gson().fromJson(body, InviteCaregiverParams.class)), false);
    }

    // All PRESS calls go through press(), and every one except getPressLearningTips is keyed by
    // the beneficiary protected id.
    public void getUserPressDisclaimerStatus() { send(press().getDisclaimerStatus(id()), false); }
    public void acceptPressDisclaimer() { send(press().acceptDisclaimer(id()), false); }
    public void getPressQuestionaries() { send(press().getQuestionnaires(id()), false); }
    public void getPressQuestionnaireById(String questionnaireProtectedId) { send(press().getQuestionnaire(id(), questionnaireProtectedId), false); }
    public void getPressLearningTips() { send(press().getLearningTips(), false); }
    // pageSize and page are forwarded unchanged, with no range check here.
    public void getPressResultsHistory(int pageSize, int page) { send(press().getResults(id(), pageSize, page), false); }

    // Needs both the questionnaire id and the answer protected id to select one past submission.
    public void getPressAnsweredQuestionnaireById(String questionnaireProtectedId, String answerProtectedId) {
        send(press().getAnsweredQuestionnaire(id(), questionnaireProtectedId, answerProtectedId), false);
    }

    // answers comes from PressQuestionPostAnswersModel, built from a Questionnaire and a map from
    // question index to option id.
    public void postAnsweredQuestionnaire(PressQuestionPostAnswersModel answers) { send(press().postAnswers(id(), answers), false); }

    // wallets are keyed by the plain beneficiary id
    public void getPaymentWallets() {
        // String.valueOf turns the int id into the text the service takes; for example, 1234
        // becomes "1234".
        send(RetrofitClientInstance.getRetrofitUserInstance(context).create(Wallet.class)
                .getWallets(String.valueOf(User.getInstance().getBeneficiaryIdForATuMesa())), false);
    }

    // No beneficiary id is added here; the AddWalletModel is sent as given.
    public void addPaymentWallet(AddWalletModel request) { send(RetrofitClientInstance.getRetrofitUserInstance(context).create(Wallet.class).addWallet(request), false); }

    // The caller must fill beneficiaryId, cardType and walletId in DeleteWalletModel before
    // calling.
    public void deletePaymentWallet(DeleteWalletModel request) {
        send(RetrofitClientInstance.getRetrofitUserInstance(context).create(Wallet.class).deleteWalletModel(request), false);
    }

    // The two submit variants differ only in the ATuMesaInterface method; both take the same order
    // model type.
    public void submitATuMesaOrder(ATuMesaSubmitOrderModel order) { send(aTuMesa().submitOrder(order), false); }
    public void submitATuMesaOrderWithPinPadTokens(ATuMesaSubmitOrderModel order) { send(aTuMesa().submitOrderWithPinPadTokens(order), false); }
    public void getOrderDetail(OrderDetailPaymentRequestModel request) { send(aTuMesa().getOrderDetail(request), false); }
    public void getDeliveryInfo() { send(aTuMesa().getDeliveryInfo(id()), false); }
    // Posts under the current protected id; OTCAddress.convertToOTCBeneficiaryAddress produces
    // this argument type.
    public void postOTCBeneficiaryAddress(OTCBeneficiaryAddress address) { send(aTuMesa().postOTCBeneficiaryAddress(id(), address), false); }
    // The counties call takes no beneficiary id.
    public void getCounties() { send(aTuMesa().getCounties(), false); }
    // The A Tu Mesa history and catalog calls both pass CATALOGS_TYPE_A_TU_MESA as the catalog
    // type.
    public void getATuMesaHistory() { send(aTuMesa().getATuMesaHistory(id(), Constants.CATALOGS_TYPE_A_TU_MESA), false); }

    // OTC history uses OTCInterface rather than aTuMesa() and takes no catalog type.
    public void getOtcHistory() {
        send(RetrofitClientInstance.getRetrofitUserInstance(context).create(OTCInterface.class).getOTCHistory(id()), false);
    }

    /** Answers the provider list itself, not its wrapper. */
    public void getATuMesaCatalog() { send(aTuMesa().getATuMesaCatalog(id(), Constants.CATALOGS_TYPE_A_TU_MESA), true); }

    // providers must be true only when the call's body type is OTCProvidersResponseModel, because
    // the success branch casts to it. A wrong flag throws ClassCastException inside the callback.
    // A true flag also skips parsing the error body, so getATuMesaCatalog errors always reach
    // failure() with no argument.
    private void send(Call<?> call, final boolean providers) {
        // Uses a raw Callback, which is why the class suppresses the rawtypes and unchecked
        // warnings.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful is Retrofit's test for a status from 200 to 299.
                if (response.isSuccessful()) {
                    Object body = response.body();
                    // For example, a 204 with no content gives response(null); with providers
                    // true, the null check skips the cast and the result is still response(null).
                    // Otherwise getATuMesaCatalog callers receive the List<OTCProvider>.
                    callback.response(providers && body != null ? ((OTCProvidersResponseModel) body).getProviders() : body);
                    return;
                }
                // error stays null unless parsing produces an object. Gson returns null for an
                // empty error body, which also leads to failure().
                Object error = null;
                // RuntimeException covers Gson parse errors and failures in bodyType, such as a
                // NullPointerException from a missing Invocation tag; all of these fall back to
                // failure().
                try {
                    // The error JSON is parsed into the same type T as a success body, so
                    // failure(Object) receives a T filled from the error fields.
                    if (!providers && response.errorBody() != null) error = JsonUtils.getGsonInstance().fromJson(response.errorBody().charStream(), bodyType(call));
                } catch (RuntimeException ignored) {
                }
                if (error != null) callback.failure(error);
                else callback.failure();
            }

            // Transport errors, timeouts and cancellations land here.
            @Override
            public void onFailure(Call call, Throwable t) {
                // The Throwable is dropped, so the callback gets no detail about the cause.
                callback.failure();
            }
        });
    }

    /** T of the Retrofit method's Call<T>. */
    private static Type bodyType(Call<?> call) {
        // Retrofit tags each request it builds with the Invocation of the service method; the tag
        // is null for calls not made through a service proxy.
        Invocation invocation = call.request().tag(Invocation.class);
        // Reads T from the declared return type; for example, Call<FAQResponseModel> yields
        // FAQResponseModel.
        return ((ParameterizedType) invocation.method().getGenericReturnType()).getActualTypeArguments()[0];
    }
}
