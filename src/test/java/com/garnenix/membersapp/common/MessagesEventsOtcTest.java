package com.garnenix.membersapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.managers.EventsManager;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.model.OTCCatalogBalance;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

/** Messages, notification counts, calendar events, device registration and the OTC store against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesEventsOtcTest {
    private static final String ANA = "bp-7f3a91c2";
    private StandInServer server;
    private Application app;
    private final List<Intent> seenPlain = new ArrayList<>();

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn("ana.rivera", "Member#101");
    }

    /** A broadcast whose action carries no MMMIntentService prefix ("messages_done", "REFRESH_LIST"). */
    private Intent awaitPlain(String action) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIn.runServices();
            for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (action.equals(i.getAction()) && !seenPlain.contains(i)) {
                    seenPlain.add(i);
                    return i;
                }
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        fail("no broadcast " + action);
        return null;
    }

    private int unreadOnServer() {
        MMMIntentService.startActionGetUnreadUncompletedNotificationsBeneficiary(app, ANA);
        Intent counts = StandIn.awaitBroadcast("messageUnreadUncompletedPreventiveCareCount");
        assertEquals(28, counts.getIntExtra("result", -1));
        return counts.getIntExtra("unreadMessagesCount", -1);
    }

    @Test
    public void messagesPageByPageThenMarkReadAndDelete() {
        MessagesManager manager = MessagesManager.getInstance(app);
        manager.getFirstPage();
        assertEquals(28, awaitPlain("messages_done").getIntExtra("result", -1));
        assertEquals(Constants.ROWS_PER_PAGE, manager.getMessages().size());
        assertEquals(12, manager.getUnreadMessages());
        assertTrue(manager.hasMorePages());

        manager.getNextPage();
        assertEquals(28, awaitPlain("REFRESH_LIST").getIntExtra("result", -1));
        assertEquals(5, manager.getLastPage().size());
        assertFalse("35 messages: page 2 is the last", manager.hasMorePages());
        manager.getNextPage(); // nothing left: no request
        assertNull(shadowOf(app).peekNextStartedService());

        UserMessage unread = null;
        for (UserMessage m : manager.getMessages()) if (!m.getIsViewed()) { unread = m; break; }
        assertNotNull(unread.getNotificationType().getNotificationTypeId());
        int before = unreadOnServer();
        MMMIntentService.startActionMarkMessageAsViewed(app, unread.getUserMessageIdProtected());
        assertEquals(28, StandIn.awaitBroadcast("markMessageAsViewed").getIntExtra("result", -1));
        assertEquals(before - 1, unreadOnServer());

        UserMessage doomed = manager.getMessages().get(0);
        manager.setCurrentMessage(doomed);
        MMMIntentService.startActionRemoveMessage(app, doomed.getUserMessageIdProtected());
        assertEquals(28, StandIn.awaitBroadcast("messageDelete").getIntExtra("result", -1));
        assertEquals(doomed, manager.getDeletedMessage());
        assertNull("handed out once", manager.getDeletedMessage());
        MMMIntentService.startActionRemoveMessage(app, doomed.getUserMessageIdProtected());
        Intent again = StandIn.awaitBroadcast("messageDelete");
        assertEquals("already gone: isValid false", 8, again.getIntExtra("result", -1));
    }

    @Test
    public void eventsOfAMonthAndCreateEditDelete() {
        MMMIntentService.startActionGetEventsList(app, "2025-03-01T00:00:00", "2025-03-31T23:59:59");
        assertEquals(28, StandIn.awaitBroadcast("eventsList").getIntExtra("result", -1));
        assertEquals(3, EventsManager.getInstance().getEvents().size());
        Calendar march = Calendar.getInstance();
        march.set(2025, Calendar.MARCH, 15);
        assertEquals(3, EventsManager.getInstance().getEventsAsDatesForMonth(march).size());

        MMMIntentService.startActionCreateNewEvent(app, "Cardiology", "Follow-up", "Clinic 4", "2025-03-20T09:00:00", "2025-03-20T10:00:00");
        Intent created = StandIn.awaitBroadcast("createEvent");
        assertEquals(28, created.getIntExtra("result", -1));
        String id = created.getStringExtra("eventId");
        MMMIntentService.startActionEditEvent(app, id, "Cardiology", "Moved", "Clinic 4", "2025-04-03T09:00:00", null);
        assertEquals(28, StandIn.awaitBroadcast("editEvent").getIntExtra("result", -1));
        MMMIntentService.startActionGetEventsList(app, "2025-04-01T00:00:00", "2025-04-30T23:59:59");
        StandIn.awaitBroadcast("eventsList");
        assertEquals(3, EventsManager.getInstance().getEvents().size());

        MMMIntentService.startActionDeleteEvent(app, id);
        assertEquals(28, StandIn.awaitBroadcast("removeEvent").getIntExtra("result", -1));
        for (JsonElement e : server.state().records("events")) assertFalse(id.equals(e.getAsJsonObject().get("eventId").getAsString()));

        MMMIntentService.startActionCreateNewEvent(app, "", "no title", "", "2025-03-20T09:00:00", null);
        Intent refused = StandIn.awaitBroadcast("createEvent");
        assertEquals(8, refused.getIntExtra("result", -1));
        assertEquals("Title and StartDate are required.", refused.getStringExtra("fail-reasons"));
    }

    @Test
    public void deviceRegistrationIsStored() {
        MMMIntentService.startActionRegisterDevice(app, "2", "push-token-1", "Pixel 8", "Pixel 8", "Android SDK: 34 (14)");
        StandIn.awaitBroadcast("registerDevice"); // the sign-in's own registration
        assertEquals(28, StandIn.awaitBroadcast("registerDevice").getIntExtra("result", -1));
        boolean found = false;
        for (JsonElement e : server.state().records("devices")) {
            JsonObject d = e.getAsJsonObject();
            found |= d.get("userId").getAsInt() == 101 && "push-token-1".equals(d.get("pushToken").getAsString());
        }
        assertTrue(found);
    }

    @Test
    public void otcProvidersBalanceAndOrders() {
        MMMIntentService.startActionGetOTCProvider(app, ANA);
        assertEquals(28, StandIn.awaitBroadcast("getOTCProvider").getIntExtra("result", -1));
        assertEquals("301", User.getInstance().getOtcProvider().get(0).getProviderId());
        assertEquals(3, User.getInstance().getOtcProvider().get(0).getCatalog().get(0).getCategories().size());

        assertEquals(new BigDecimal("150.0"), balance());

        Intent ok = submit("OTC-5001", 2);
        assertEquals(28, ok.getIntExtra("result", -1));
        assertTrue(ok.getBooleanExtra("isValid", false));
        List<SubmitOTCOrderResponse> orders = new Gson().fromJson(ok.getStringExtra("responseOrder"), new TypeToken<List<SubmitOTCOrderResponse>>(){}.getType());
        assertNotNull(orders.get(0).getOrderNumber());
        assertEquals(0, new BigDecimal("137.02").compareTo(balance()));

        Intent noStock = submit("OTC-5002", 5);
        assertFalse(noStock.getBooleanExtra("isValid", true));
        com.garnenix.membersapp.common.responses.OTCOrderSubmitResponse refused = new Gson().fromJson(noStock.getStringExtra("submitResponse"),
                com.garnenix.membersapp.common.responses.OTCOrderSubmitResponse.class);
        assertEquals("OTC-5002", refused.getInvalidOTCOrderResponses().get(0).getInvalidItems().get(0).getCode());
        assertEquals(3, refused.getInvalidOTCOrderResponses().get(0).getInvalidItems().get(0).getAvailable().intValue());
        assertTrue(noStock.getStringExtra("fail-reasons").contains("Ibuprofen"));

        Intent tooMuch = submit("OTC-5203", 3);
        assertFalse(tooMuch.getBooleanExtra("isValid", true));
        assertEquals("Insufficient balance", tooMuch.getStringExtra("responseTitle"));
        assertEquals(0, new BigDecimal("137.02").compareTo(balance()));
    }

    @Test
    public void errorBodyGivesFailure() {
        MMMIntentService.startActionGetOTCBalance(app, "bp-unknown");
        Intent failed = StandIn.awaitBroadcast("getOTCBalance");
        assertEquals(8, failed.getIntExtra("result", -1));
        assertNull(failed.getStringExtra("balances"));
    }

    private BigDecimal balance() {
        MMMIntentService.startActionGetOTCBalance(app, ANA);
        Intent i = StandIn.awaitBroadcast("getOTCBalance");
        List<OTCCatalogBalance> list = new Gson().fromJson(i.getStringExtra("balances"), new TypeToken<List<OTCCatalogBalance>>(){}.getType());
        return list.get(0).getBalance();
    }

    private Intent submit(String code, int quantity) {
        BigDecimal total = BigDecimal.ZERO; // the order carries its priced total, as the app sends it
        for (Category c : User.getInstance().getOtcProvider().get(0).getCatalog().get(0).getCategories())
            for (CatalogItem i : c.getItems()) if (code.equals(i.getItemCode())) total = i.getMsrp().multiply(BigDecimal.valueOf(quantity));
        String body = "[{\"orderTotal\":\"" + total + "\",\"platform\":\"Android\",\"items\":[{\"itemId\":\"" + code + "\",\"price\":\"0\",\"quantity\":" + quantity + ",\"name\":\"x\"}]}]";
        MMMIntentService.startActionSubmitOTCOrder(app, ANA, body);
        return StandIn.awaitBroadcast("submitOTCOrder");
    }
}
