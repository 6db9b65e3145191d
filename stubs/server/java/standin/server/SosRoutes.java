// Stand-in for the SOS SDK's backend (com.melmelor; the real one cannot be had here): alarms, groups, group
// locations, contracts and the smart-control peer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The SDK names the member with the query parameter idUser (the user name) and shows "message" of an answer
 * that is not 2xx. Seed (seed-sos.json): "sosGroups" {id, name, members, active}; "sosContracts" {idUser,
 * contract, services}; "sosSmartControl" {master, light, alarm, lowBattery}. Recorded: "sosAlarms",
 * "sosGroupLocations", "sosSmartControlStatus".
 */
final class SosRoutes implements Routes {
    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        Router r = s.router();
        Settings st = s.settings();
        r.add("POST", st.rest("sos/alarm"), this::alarm);
        r.add("GET", st.rest("sos/groups"), this::groups);
        r.add("POST", st.rest("sos/groups/location"), this::groupLocation);
        r.add("GET", st.rest("sos/contracts"), this::contracts);
        r.add("POST", st.rest("sos/smartcontrol/{master}"), this::smartControl);
    }

    /** Records the alarm of a member with the SOS service; it must carry a location. */
    private Reply alarm(Req q) throws Exception {
        State.Member m = member(q);
        if (!m.sosEnabled) throw refuse(403, "The SOS service is not active for this member.");
        JsonObject alarm = located(q);
        JsonArray alarms = s.state().records("sosAlarms");
        alarm.addProperty("id", alarms.size() + 1);
        alarm.addProperty("idUser", m.username);
        alarm.addProperty("receivedAt", System.currentTimeMillis());
        alarms.add(alarm);
        JsonObject o = message("Alarm received: help is on its way.");
        o.addProperty("id", alarms.size());
        return Reply.ok(o);
    }

    /** The member's groups: active ones in "actives", ended ones in "history". */
    private Reply groups(Req q) {
        State.Member m = member(q);
        JsonObject o = new JsonObject();
        JsonArray actives = new JsonArray(), history = new JsonArray();
        for (JsonElement e : s.state().records("sosGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (!contains(g.getAsJsonArray("members"), m.username)) continue;
            JsonObject out = new JsonObject();
            out.add("id", g.get("id"));
            out.add("name", g.get("name"));
            (g.get("active").getAsBoolean() ? actives : history).add(out);
        }
        o.add("actives", actives);
        o.add("history", history);
        return Reply.ok(o);
    }

    /** Keeps the member's latest location for the groups. */
    private Reply groupLocation(Req q) throws Exception {
        State.Member m = member(q);
        JsonObject location = located(q);
        location.addProperty("idUser", m.username);
        JsonArray all = s.state().records("sosGroupLocations");
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).getAsJsonObject().get("idUser").getAsString().equals(m.username)) all.remove(i);
        all.add(location);
        return Reply.ok(message("Location received."));
    }

    private Reply contracts(Req q) {
        State.Member m = member(q);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.state().records("sosContracts"))
            if (e.getAsJsonObject().get("idUser").getAsString().equals(m.username)) out.add(e);
        JsonObject o = new JsonObject();
        o.add("contracts", out);
        return Reply.ok(o);
    }

    /** The peer: records the device status and answers the switches the master has set (all off if none). */
    private Reply smartControl(Req q) throws Exception {
        State.Member m = member(q);
        JsonObject status = q.json().getAsJsonObject();
        status.addProperty("master", q.param("master"));
        status.addProperty("idUser", m.username);
        s.state().records("sosSmartControlStatus").add(status);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"light", "alarm", "lowBattery"}) o.addProperty(k, false);
        for (JsonElement e : s.state().records("sosSmartControl")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("master").getAsString().equals(q.param("master")))
                for (String k : new String[]{"light", "alarm", "lowBattery"}) o.add(k, c.get(k));
        }
        return Reply.ok(o);
    }

    private State.Member member(Req q) {
        String raw = q.ex.getRequestURI().getRawQuery(), user = null;
        if (raw != null) for (String p : raw.split("&"))
            if (p.startsWith("idUser=")) user = URLDecoder.decode(p.substring(7), StandardCharsets.UTF_8);
        State.Member m = s.state().member(user);
        if (m == null) throw refuse(404, "Unknown member.");
        return m;
    }

    private static JsonObject located(Req q) throws Exception {
        JsonObject o = q.json().getAsJsonObject();
        if (!o.has("latitude") || !o.has("longitude")) throw refuse(400, "No location was sent.");
        return o;
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Reply.Failure refuse(int status, String text) { return new Reply.Failure(Reply.of(status, message(text))); }
}
