package com.garnenix.membersapp.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.RestApiManager;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderModel;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderResponseModel;
import com.garnenix.membersapp.components.OTCBeneficiaryAddress;
import com.garnenix.membersapp.components.OrderDetailPaymentResponseModel;
import com.garnenix.membersapp.components.PressQuestionnaireResultsResponseModel;
import com.garnenix.membersapp.interfaces.DynamicMenuLinksInterface;
import com.garnenix.membersapp.interfaces.FAQInterface;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.interfaces.UserSettingsInterface;
import com.garnenix.membersapp.model.FAQModels.FAQRequestModel;
import com.garnenix.membersapp.model.PRESS.AddQuestionnairesAnswersResponseModel;
import com.garnenix.membersapp.model.PRESS.PressQuestionPostAnswersModel;
import com.garnenix.membersapp.model.PRESS.QuestionnaireByIdResponseModel;
import com.garnenix.membersapp.model.RequestDynamicMenuLinks;
import com.garnenix.membersapp.model.UserSettingsModels.UserSettings;
import com.garnenix.membersapp.model.wallet.DeleteWalletModel;
import com.garnenix.membersapp.model.wallet.ListWallets;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import retrofit2.Response;
import standin.server.StandInServer;

/** RestAPIClient and the direct Retrofit calls against the stand-in, signed in as a member. */
@RunWith(RobolectricTestRunner.class)
public class RestAPIClientTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** What one callback received: the body, or a failure (with or without a parsed error body). */
    static final class Result<T> implements RestApiClientInt<T> {
        T body;
        boolean done, failed;
        public void response(T t) { body = t; done = true; }
        public void failure() { failed = done = true; }
        public void failure(T t) { body = t; failed = done = true; }
    }

    @Before
    public void setUp() {
        server = StandIn.server();
        StandIn.signIn("ana.rivera", "Member#101");
    }

    private <T> Result<T> call(Consumer<RestAPIClient> job) {
        Result<T> r = new Result<>();
        job.accept(new RestAPIClient(r, ctx));
        for (long end = System.currentTimeMillis() + 10000; !r.done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", r.done);
        return r;
    }

    private static <T> T retrofit(retrofit2.Call<T> call) throws Exception {
        Response<T> r = call.execute();
        assertTrue(r.code() + "", r.isSuccessful());
        return r.body();
    }

    @Test
    public void profileAndHealthJobsStoreTheirData() {
        RestApiManager.getBenefitsPlan(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getBenefitsPlan").getIntExtra("result", 0));
        assertTrue(User.getInstance().getBeneficiary().getProduct().getIsOTC());

        RestApiManager.getPersonalInformation(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPersonalInformation").getIntExtra("result", 0));
        assertEquals("7875550101", User.getInstance().getMainPhoneNumber());

        RestApiManager.getClinicalInformation(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getClinicalInformation").getIntExtra("result", 0));

        RestApiManager.getPcpMedications(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPcpMedications").getIntExtra("result", 0));
        assertTrue(Helper.getPcpMedicationsFlagStatus(ctx));

        RestApiManager.getPreventiveCare(ctx, null);
        assertEquals(28, StandIn.awaitBroadcast("getPreventiveCare").getIntExtra("result", 0));
        assertEquals(2, User.getInstance().getBeneficiary().getPreventiveCareMeasures().size());

        RestApiManager.getEncounters(ctx, null, 1);
        assertEquals(28, StandIn.awaitBroadcast("getEncounters").getIntExtra("result", 0));
        assertEquals(2, User.getInstance().getBeneficiary().getEncounters(1).size());
        assertTrue(Helper.getEncountersFlagStatus(ctx, 1));
    }

    @Test
    public void aBeneficiaryNotInYourCareFailsWithEight() {
        User.getInstance().setBeneficiaryProtectedId("bp-2c8e0d47");
        RestApiManager.getPreventiveCare(ctx, null);
        assertEquals(8, StandIn.awaitBroadcast("getPreventiveCare").getIntExtra("result", 0));
        assertFalse(Helper.getPreventiveCareFlagStatus(ctx));
    }

    @Test
    public void walletListAndDelete() {
        ListWallets list = this.<ListWallets>call(c -> c.getPaymentWallets()).body;
        assertEquals(2, list.getWallets().size());
        DeleteWalletModel del = new DeleteWalletModel();
        del.beneficiaryId = User.getInstance().getBeneficiaryIdForATuMesa();
        del.walletId = list.getWallets().get(0).getWalletId();
        del.cardType = list.getWallets().get(0).getCardType(); // a card is named by its id and type
        assertFalse(call(c -> c.deletePaymentWallet(del)).failed);
        assertEquals(1, this.<ListWallets>call(c -> c.getPaymentWallets()).body.getWallets().size());
        Result<DeleteWalletModel> again = call(c -> c.deletePaymentWallet(del));
        assertTrue(again.failed);
    }

    private static JsonObject order(String price, int qty) {
        JsonObject item = new JsonObject(), order = new JsonObject();
        item.addProperty("itemId", "ML-1");
        item.addProperty("price", price);
        item.addProperty("quantity", qty);
        JsonArray items = new JsonArray();
        items.add(item);
        order.add("items", items);
        return order;
    }

    @Test
    public void orderDetailTaxesAndPaymentLeftUnpaid() {
        Gson gson = new Gson();
        JsonObject req = new JsonObject();
        JsonArray orders = new JsonArray();
        orders.add(order("6.50", 2));
        orders.add(order("5.25", 1));
        req.add("orders", orders);
        OrderDetailPaymentResponseModel d = this.<OrderDetailPaymentResponseModel>call(c -> c.getOrderDetail(gson.fromJson(req, com.garnenix.membersapp.components.OrderDetailPaymentRequestModel.class))).body;
        assertEquals("18.25", d.subTotalAmount.toPlainString());
        assertEquals("1.92", d.taxAmount.toPlainString());
        assertEquals("0.18", d.taxAmountMun.toPlainString());
        assertEquals("20.35", d.totalAmount.toPlainString());

        ATuMesaSubmitOrderModel submit = gson.fromJson(req, ATuMesaSubmitOrderModel.class);
        ATuMesaSubmitOrderResponseModel added = this.<ATuMesaSubmitOrderResponseModel>call(c -> c.submitATuMesaOrder(submit)).body;
        assertNotNull(added.urlCheckOut); // not the family card: the checkout page
        submit.trxID = added.trxID;
        ATuMesaSubmitOrderResponseModel confirmed = this.<ATuMesaSubmitOrderResponseModel>call(c -> c.submitATuMesaOrderWithPinPanTokens(submit)).body;
        assertFalse(confirmed.isValid);
        assertTrue(confirmed.responseDescription.contains("not confirmed"));
    }

    @Test
    public void pressAnswersAreScoredAndListed() {
        QuestionnaireByIdResponseModel q = this.<QuestionnaireByIdResponseModel>call(c -> c.getPressQuestionnaireById("pq-stress")).body;
        HashMap<Integer, Integer> answers = new HashMap<>();
        answers.put(0, q.Questionnaire.Questions.get(0).Options.get(2).QuestionOptionId); // "Often", 2 points
        answers.put(1, q.Questionnaire.Questions.get(1).Options.get(1).QuestionOptionId); // "Poorly", 2 points
        AddQuestionnairesAnswersResponseModel res = this.<AddQuestionnairesAnswersResponseModel>call(c -> c.postAnsweredQuestionnaire(new PressQuestionPostAnswersModel(q.Questionnaire, answers))).body;
        assertEquals("High stress", res.Assessment);
        PressQuestionnaireResultsResponseModel page = this.<PressQuestionnaireResultsResponseModel>call(c -> c.getPressResultsHistory(10, 1)).body;
        assertEquals(1, page.itemsTotal);
        assertEquals("High stress", this.<QuestionnaireByIdResponseModel>call(c -> c.getPressAnsweredQuestionnaireById("pq-stress",
                page.QuestionnaireAnswer.get(0).questionnaireAnswerIdProtected)).body.Questionnaire.Assessment);
    }

    @Test
    public void deliveryAddressPastTheLimitIsRefused() {
        assertEquals(Integer.valueOf(2), this.<com.garnenix.membersapp.components.BeneficiaryDeliveryInfoResponseModel>call(c -> c.getDeliveryInfo()).body.limitOtcAddresses);
        OTCBeneficiaryAddress a = new OTCBeneficiaryAddress();
        a.streetAddress = "1 Calle Mar";
        a.zipCode = "00901";
        assertFalse(call(c -> c.postOTCBeneficiaryAddress(a)).failed);
        assertTrue(call(c -> c.postOTCBeneficiaryAddress(a)).failed);
    }

    @Test
    public void faqDynamicLinksAndUserSettingsRoundTrip() throws Exception {
        retrofit2.Retrofit user = RetrofitClientInstance.getRetrofitUserInstance(ctx);
        FAQRequestModel f = new FAQRequestModel();
        f.setApplicationDomainId(1);
        f.setCategoryId(1);
        f.setLineOfBusinessId(1);
        assertEquals(2, retrofit(user.create(FAQInterface.class).getFAQs(f)).getFrequentlyAskedQuestions().size());

        RequestDynamicMenuLinks links = new RequestDynamicMenuLinks();
        links.BeneficiaryId = User.getInstance().getBeneficiaryId();
        assertEquals(2, retrofit(user.create(DynamicMenuLinksInterface.class).getDynamicMenuLinks(links)).DynamicMenuLinks.size());

        UserSettingsInterface settings = user.create(UserSettingsInterface.class);
        ArrayList<UserSettings> list = retrofit(settings.getUserSettings());
        assertEquals("es-US", list.get(0).getValue());
        list.get(0).setValue("en-US");
        retrofit(settings.setUserSettings(list));
        assertEquals("en-US", retrofit(settings.getUserSettings()).get(0).getValue());
    }
}
