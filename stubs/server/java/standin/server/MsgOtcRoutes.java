// Stand-in for the members backend (the real server cannot be had here): messages, notification counts,
// calendar events, device registration and the OTC store (providers, balances, orders).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Seed arrays (seed-msgotc.json): "messages" (by userId), "events" (by userId), "otcProviders"
 * (one plan catalog for every member), "otcBalances" (by beneficiaryProtectedId). Written here:
 * "devices" (push registrations) and "orderHistory" (accepted orders, catalogType 1, read by the
 * OTC history route). All calls need a user bearer;
 * a protected id in the path must be the caller's own or, for a caregiver, another member's.
 */
final class MsgOtcRoutes implements Routes {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void register(StandInServer s) {
        Settings c = s.settings();
        s.router().add("POST", c.api("API_MESSAGES_LIST"), r -> messages(s, r));
        s.router().add("PUT", c.api("API_MESSAGES_MARK_AS_READ"), r -> markRead(s, r));
        s.router().add("DELETE", c.api("API_MESSAGES_DELETE_MESSAGE"), r -> deleteMessage(s, r));
        s.router().add("GET", c.api("API_MESSAGES_GET_UNREAD"), r -> unread(s, r));
        s.router().add("GET", c.api("API_NOTIFICATIONS_BENEFICIARY"), r -> counts(s, r));
        s.router().add("POST", c.api("API_EVENTS_LIST"), r -> events(s, r));
        s.router().add("POST", c.api("API_EVENTS_ADD"), r -> saveEvent(s, r, null));
        s.router().add("PUT", c.api("API_EVENT_EDIT"), r -> saveEvent(s, r, r.param("PARAM_EVENT_ID")));
        s.router().add("DELETE", c.api("API_EVENT_REMOVE"), r -> deleteEvent(s, r));
        s.router().add("POST", c.api("API_REGISTER_DEVICE_NOTIFICATIONS"), r -> registerDevice(s, r));
        s.router().add("GET", c.api("API_OTC_PROVIDER"), r -> providers(s, r));
        s.router().add("GET", c.api("API_OTC_CATALOG_BALANCE"), r -> balances(s, r));
        s.router().add("POST", c.api("API_OTC_SUBMIT_ORDER"), r -> submitOrder(s, r));
    }

    // ---- messages

    private static List<JsonObject> messagesOf(StandInServer s, State.Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.state().records("messages"))
            if (e.getAsJsonObject().get("userId").getAsInt() == m.userId) out.add(e.getAsJsonObject());
        out.sort((a, b) -> b.get("createdDate").getAsString().compareTo(a.get("createdDate").getAsString()));
        return out;
    }

    private static int unreadCount(List<JsonObject> messages) {
        int n = 0;
        for (JsonObject o : messages) if (!o.get("isViewed").getAsBoolean()) n++;
        return n;
    }

    private static Reply messages(StandInServer s, Req r) throws Exception {
        State.Member m = s.auth().user(r);
        JsonObject b = r.json().getAsJsonObject();
        int page = number(b, "Page"), size = number(b, "PageSize");
        if (page < 1 || size < 1) return invalid(400, "Page and PageSize must be positive numbers.");
        List<JsonObject> all = messagesOf(s, m);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) slice.add(all.get(i));
        JsonObject o = valid();
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalItems", all.size());
        o.addProperty("unreadMessagesCount", unreadCount(all));
        o.add("messages", slice);
        return Reply.ok(o);
    }

    /** The caller's message by its protected id (the only id the message calls take). */
    private static JsonObject message(StandInServer s, State.Member m, String id) {
        for (JsonObject o : messagesOf(s, m))
            if (id.equals(o.get("userMessageProtectedId").getAsString())) return o;
        return null;
    }

    private static Reply markRead(StandInServer s, Req r) {
        JsonObject msg = message(s, s.auth().user(r), r.param("PARAM_MESSAGE_ID"));
        if (msg == null) return invalid(404, "The message does not exist.");
        if (!msg.get("isViewed").getAsBoolean()) {
            msg.addProperty("isViewed", true);
            msg.addProperty("viewedDate", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO));
        }
        return Reply.ok(valid());
    }

    private static Reply deleteMessage(StandInServer s, Req r) {
        JsonObject msg = message(s, s.auth().user(r), r.param("PARAM_MESSAGE_ID"));
        if (msg == null) return invalid(404, "The message does not exist.");
        s.state().records("messages").remove(msg);
        return Reply.ok(valid());
    }

    private static Reply unread(StandInServer s, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject o : messagesOf(s, s.auth().user(r))) if (!o.get("isViewed").getAsBoolean()) out.add(o);
        JsonObject o = valid();
        o.add("messages", out);
        return Reply.ok(o);
    }

    /** Unread messages plus the member's "preventiveCareMeasures" (seed-retrofit.json) not yet completed. */
    private static Reply counts(StandInServer s, Req r) {
        State.Member m = target(s, r, "PARAM_BENEFICIARY_ID");
        int open = 0;
        for (JsonElement e : s.state().records("preventiveCareMeasures")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("beneficiaryProtectedId") && m.beneficiaryProtectedId.equals(p.get("beneficiaryProtectedId").getAsString())
                    && !(p.has("completed") && p.get("completed").getAsBoolean())) open++;
        }
        JsonObject o = valid();
        o.addProperty("unreadMessagesCount", unreadCount(messagesOf(s, m)));
        o.addProperty("uncompletedPreventiveCareCount", open);
        return Reply.ok(o);
    }

    // ---- events

    private static Reply events(StandInServer s, Req r) throws Exception {
        State.Member m = s.auth().user(r);
        JsonObject b = r.json().getAsJsonObject();
        LocalDate from = day(text(b, "StartDate")), to = b.has("EndDate") ? day(text(b, "EndDate")) : null;
        if (from == null) return invalid(400, "StartDate is required.");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.state().records("events")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDate start = day(ev.get("startDate").getAsString());
            if (ev.get("userId").getAsInt() == m.userId && !start.isBefore(from) && (to == null || !start.isAfter(to))) out.add(ev);
        }
        JsonObject o = valid();
        o.add("events", out);
        return Reply.ok(o);
    }

    private static Reply saveEvent(StandInServer s, Req r, String id) throws Exception {
        State.Member m = s.auth().user(r);
        JsonObject b = r.json().getAsJsonObject();
        String title = text(b, "Title"), start = text(b, "StartDate"), end = text(b, "EndDate");
        if (title == null || title.isBlank() || day(start) == null) return invalid(400, "Title and StartDate are required.");
        if (end != null && (day(end) == null || end.compareTo(start) < 0)) return invalid(400, "EndDate must not be before StartDate.");
        JsonObject ev = id == null ? new JsonObject() : event(s, m, id);
        if (ev == null) return invalid(404, "The event does not exist.");
        if (id == null) {
            int next = 1;
            for (JsonElement e : s.state().records("events")) next = Math.max(next, e.getAsJsonObject().get("eventId").getAsInt() + 1);
            ev.addProperty("eventId", String.valueOf(next));
            ev.addProperty("userId", m.userId);
            s.state().records("events").add(ev);
        }
        ev.addProperty("title", title);
        ev.addProperty("description", text(b, "Description"));
        ev.addProperty("location", text(b, "Location"));
        ev.addProperty("startDate", start);
        ev.addProperty("endDate", end);
        JsonObject o = valid();
        o.add("event", ev);
        return Reply.ok(o);
    }

    private static JsonObject event(StandInServer s, State.Member m, String id) {
        for (JsonElement e : s.state().records("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.get("userId").getAsInt() == m.userId && ev.get("eventId").getAsString().equals(id)) return ev;
        }
        return null;
    }

    private static Reply deleteEvent(StandInServer s, Req r) {
        JsonObject ev = event(s, s.auth().user(r), r.param("PARAM_EVENT_ID"));
        if (ev == null) return invalid(404, "The event does not exist.");
        s.state().records("events").remove(ev);
        return Reply.ok(valid());
    }

    // ---- devices

    private static Reply registerDevice(StandInServer s, Req r) throws Exception {
        State.Member m = s.auth().user(r);
        JsonObject b = r.json().getAsJsonObject();
        String token = text(b, "PushToken"), name = text(b, "Name");
        if (token == null || text(b, "DeviceTypeId") == null) return invalid(400, "DeviceTypeId and PushToken are required.");
        JsonArray devices = s.state().records("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (d.get("userId").getAsInt() == m.userId && String.valueOf(name).equals(text(d, "name"))) devices.remove(i);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userId", m.userId);
        d.addProperty("deviceTypeId", text(b, "DeviceTypeId"));
        d.addProperty("pushToken", token);
        d.addProperty("name", name);
        d.addProperty("systemName", text(b, "SystemName"));
        d.addProperty("version", text(b, "Version"));
        devices.add(d);
        return Reply.ok(valid());
    }

    // ---- OTC

    private static Reply providers(StandInServer s, Req r) {
        target(s, r, "PARAM_BENEFICIARY_ID_PROTECTED");
        JsonObject o = valid();
        o.add("providers", s.state().records("otcProviders"));
        return Reply.ok(o);
    }

    private static JsonObject balanceOf(StandInServer s, State.Member m) {
        for (JsonElement e : s.state().records("otcBalances"))
            if (m.beneficiaryProtectedId.equals(e.getAsJsonObject().get("beneficiaryProtectedId").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static Reply balances(StandInServer s, Req r) {
        JsonObject bal = balanceOf(s, target(s, r, "PARAM_BENEFICIARY_ID_PROTECTED"));
        JsonArray list = new JsonArray();
        if (bal != null) list.add(bal);
        JsonObject o = valid();
        o.add("balances", list);
        return Reply.ok(o);
    }

    private static JsonObject catalogItem(StandInServer s, String code) {
        for (JsonElement p : s.state().records("otcProviders"))
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("catalog"))
                for (JsonElement cat : c.getAsJsonObject().getAsJsonArray("categories"))
                    for (JsonElement it : cat.getAsJsonObject().getAsJsonArray("items"))
                        if (it.getAsJsonObject().get("itemCode").getAsString().equals(code)) return it.getAsJsonObject();
        return null;
    }

    /** Body: a JSON array of orders. Stock is checked per item code, then the orders' orderTotal against
     *  the priced total (catalog price times quantity), then that total against the balance; only then
     *  is anything taken. */
    private static Reply submitOrder(StandInServer s, Req r) throws Exception {
        State.Member m = target(s, r, "PARAM_BENEFICIARY_ID_PROTECTED");
        JsonElement body = r.json();
        if (!body.isJsonArray() || body.getAsJsonArray().isEmpty()) return invalid(400, "The body must be a list of orders.");
        JsonObject balance = balanceOf(s, m);
        BigDecimal total = BigDecimal.ZERO;
        JsonArray invalidOrders = new JsonArray();
        List<String> refused = new ArrayList<>();
        for (JsonElement order : body.getAsJsonArray()) {
            JsonArray invalidItems = new JsonArray();
            JsonArray items = order.getAsJsonObject().getAsJsonArray("items");
            if (items == null || items.isEmpty()) return invalid(400, "An order has no items.");
            for (JsonElement line : items) {
                JsonObject l = line.getAsJsonObject();
                String code = text(l, "itemId");
                int qty = l.has("quantity") ? l.get("quantity").getAsInt() : 0;
                JsonObject item = code == null ? null : catalogItem(s, code);
                int stock = item == null ? 0 : item.get("stockQty").getAsInt();
                if (qty < 1) return invalid(400, "Item " + code + " has no quantity.");
                if (qty > stock) {
                    JsonObject bad = new JsonObject();
                    bad.addProperty("code", code);
                    bad.addProperty("available", stock);
                    invalidItems.add(bad);
                    refused.add(item == null ? code : item.get("name").getAsString() + " (" + code + ")");
                } else {
                    total = total.add(item.get("msrp").getAsBigDecimal().multiply(BigDecimal.valueOf(qty)));
                }
            }
            if (!invalidItems.isEmpty()) {
                JsonObject inv = new JsonObject();
                inv.add("invalidItems", invalidItems);
                invalidOrders.add(inv);
            }
        }
        if (!refused.isEmpty()) {
            JsonObject o = (JsonObject) invalid(200, "Not enough stock for: " + String.join(", ", refused) + ".").body();
            o.addProperty("responseTitle", "Items out of stock");
            o.add("invalidOTCOrderResponses", invalidOrders);
            return Reply.ok(o);
        }
        BigDecimal left = balance == null ? BigDecimal.ZERO : balance.get("balance").getAsBigDecimal(), claimed = BigDecimal.ZERO;
        for (JsonElement order : body.getAsJsonArray())
            claimed = claimed.add(new BigDecimal(String.valueOf(text(order.getAsJsonObject(), "orderTotal")).replace("null", "0")));
        if (claimed.compareTo(total) != 0) // the order must carry the total the catalog prices give it
            return invalid(400, "The order total " + claimed + " does not match the priced total " + total + ".");
        if (total.compareTo(left) > 0) {
            JsonObject o = (JsonObject) invalid(200, "The order total " + total + " exceeds the available balance " + left + ".").body();
            o.addProperty("responseTitle", "Insufficient balance");
            o.add("invalidOTCOrderResponses", new JsonArray());
            return Reply.ok(o);
        }
        JsonArray accepted = new JsonArray();
        String now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO);
        for (JsonElement order : body.getAsJsonArray()) {
            for (JsonElement line : order.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = catalogItem(s, text(line.getAsJsonObject(), "itemId"));
                item.addProperty("stockQty", item.get("stockQty").getAsInt() - line.getAsJsonObject().get("quantity").getAsInt());
            }
            JsonObject done = new JsonObject();
            done.addProperty("orderNumber", String.format("OTC-%d-%04d", m.beneficiaryId, s.state().records("orderHistory").size() + 1));
            done.addProperty("processedDate", now);
            JsonObject kept = order.deepCopy().getAsJsonObject();
            kept.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
            kept.addProperty("catalogType", 1);
            kept.addProperty("orderNumber", done.get("orderNumber").getAsString());
            kept.addProperty("date", now);
            kept.addProperty("total", total);
            s.state().records("orderHistory").add(kept);
            accepted.add(done);
        }
        balance.addProperty("balance", left.subtract(total));
        JsonObject o = valid();
        o.add("submitOrderResponses", accepted);
        return Reply.ok(o);
    }

    // ---- helpers

    /** The member named by a protected id in the path: the caller, or any member for a caregiver. */
    private static State.Member target(StandInServer s, Req r, String param) {
        State.Member me = s.auth().user(r), m = s.state().memberByProtectedId(r.param(param));
        if (m == null) throw Reply.fail(404, "not_found", "No beneficiary " + r.param(param) + ".");
        if (m != me && !me.caregiver) throw Reply.fail(403, "forbidden", "The beneficiary is not under this user's care.");
        return m;
    }

    private static JsonObject valid() {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        return o;
    }

    private static Reply invalid(int status, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", false);
        o.addProperty("responseDescription", description);
        return Reply.of(status, o);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int number(JsonObject o, String key) {
        try {
            return Integer.parseInt(text(o, key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The day of "yyyy-MM-dd...", "MM/dd/yyyy..." or null. */
    private static LocalDate day(String text) {
        if (text == null) return null;
        try {
            if (text.length() >= 10 && text.charAt(4) == '-') return LocalDate.parse(text.substring(0, 10));
            if (text.length() >= 10 && text.charAt(2) == '/') return LocalDate.parse(text.substring(0, 10), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        } catch (RuntimeException ignored) { }
        return null;
    }
}
