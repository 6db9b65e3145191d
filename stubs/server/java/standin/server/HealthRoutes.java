// Stand-in for the members backend (the real server cannot be had here): health, services and rewards.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * User-bearer calls over seed-health.json: "healthBeneficiaries" (one record per beneficiaryProtectedId) and the
 * catalogues "healthProviders", "rewardsCatalog", "rewardActivities"; encounters are the retrofit group's "encounters"
 * (CAMP ones with encounterType 3, the app's CAMP id), caregiver links the auth group's "caregiverMembers". A
 * beneficiary in the path (plain or protected id) must be the caller or under the caller's care. Answers carry "isValid".
 */
final class HealthRoutes implements Routes {
    /** The redeem page (global setting REDEEM_REWARD_URL, followed by the reward's id). */
    private static final String REDEEM_PAGE = "static/rewards/redeem";
    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        Router rt = s.router();
        Settings st = s.settings();
        rt.add("GET", st.api("API_BENEFICIARY_STARS_INFO"), this::stars);
        rt.add("GET", st.api("API_BENEFICIARY_PCP"), this::pcp);
        rt.add("DELETE", st.api("API_BENEFICIARY_REMOVE_CAREGIVER"), this::removeCaregiver);
        rt.add("GET", st.api("API_ENCOUNTER"), this::encounter);
        rt.add("GET", st.api("API_ENCOUNTERS"), this::memberEncounters);
        rt.add("POST", st.api("API_RATE_ENCOUNTER"), r -> rate(r, str(ben(r, "PARAM_BEN_ID"), "beneficiaryProtectedId"), false));
        rt.add("POST", st.api("API_RATE_MEMBER_ENCOUNTER"), r -> rate(r, s.auth().user(r).beneficiaryProtectedId, true));
        rt.add("GET", st.api("API_LAB_RESULT_LIST"), this::labResults);
        rt.add("GET", st.api("API_LAB_RESULT_DETAIL"), this::labResult);
        rt.add("GET", st.api("API_PREAUTHS"), r -> ok("serviceRequests", ben(r, "PARAM_BEN_ID").get("serviceRequests")));
        rt.add("GET", st.api("API_REFERRALS"), this::referrals);
        rt.add("GET", st.api("API_MY_EXPENSES_SUMMARY"), r -> benefits(r, "PARAM_BENEFICIARY_ID_PROTECTED", null));
        rt.add("GET", st.api("API_MOOP"), r -> benefits(r, "PARAM_BEN_ID", "moop"));
        rt.add("GET", st.api("API_PHARMACY_DED_TRACK"), r -> benefits(r, "PARAM_BEN_ID", "pharmacy"));
        rt.add("GET", st.api("API_VISION_COVERAGE"), r -> benefits(r, "PARAM_BEN_ID", "vision"));
        rt.add("GET", st.api("API_OTC_BALANCE"), this::otcBalance);
        rt.add("GET", st.api("API_REIMBURSEMENT"), this::reimbursements);
        rt.add("GET", st.api("API_EOB"), this::eobs);
        rt.add("GET", st.api("API_EOB_DOC"), this::eobDocument);
        rt.add("GET", st.api("API_PROVIDER_DETAIL"), r -> ok("provider", provider(Integer.parseInt(r.param("PARAM_PROVIDER_ID")))));
        rt.add("GET", st.api("API_COMPLETED_ACTIVITIES"), this::completedActivities);
        rt.add("GET", st.api("API_ACTIVITIES_LIST"), this::activities);
        rt.add("GET", st.api("API_REDEEMED_REWARDS"), this::redeemed);
        rt.add("GET", st.api("API_REWARDS_LIST"), this::rewards);
        rt.add("GET", st.api("API_ADD_COMPLETED_ACTIVITY"), this::completeActivity);
        rt.add("GET", st.rest(REDEEM_PAGE), this::redeemPage);
        rt.add("POST", st.rest(REDEEM_PAGE), this::redeem);
    }

    // ---- access ----

    /** The health record of the beneficiary named by the path parameter, if the caller may read it. */
    private JsonObject ben(Req r, String param) {
        State.Member me = s.auth().user(r);
        String id = r.param(param);
        State.Member m = null;
        for (State.Member x : s.state().members) if (x.beneficiaryProtectedId.equals(id) || String.valueOf(x.beneficiaryId).equals(id)) m = x;
        JsonObject rec = m == null ? null : record(m);
        if (rec == null) throw Reply.fail(404, "not_found", "No beneficiary " + id + ".");
        if (m != me && !caregiverOf(me, m)) throw Reply.fail(403, "forbidden", "The user may not see beneficiary " + id + ".");
        return rec;
    }

    private JsonObject record(State.Member m) {
        for (JsonElement e : s.state().records("healthBeneficiaries"))
            if (m.beneficiaryProtectedId.equals(str(e.getAsJsonObject(), "beneficiaryProtectedId"))) return e.getAsJsonObject();
        return null;
    }

    /** A link in the auth group's caregiverMembers. */
    private boolean caregiverOf(State.Member me, State.Member m) {
        for (JsonElement l : s.state().records("caregiverMembers"))
            if (m.memberId.equals(str(l.getAsJsonObject(), "memberId")) && me.username.equalsIgnoreCase(str(l.getAsJsonObject(), "caregiver"))) return true;
        return false;
    }

    // ---- health ----

    private Reply stars(Req r) {
        JsonArray measures = arr(ben(r, "PARAM_BEN_ID"), "starMeasures");
        int done = 0;
        for (JsonElement m : measures) if (m.getAsJsonObject().get("completed").getAsBoolean()) done++;
        JsonObject o = valid();
        o.addProperty("starsRating", measures.size() == 0 ? 0f : Math.round(done * 50f / measures.size()) / 10f);
        o.addProperty("completedMeasures", done);
        o.addProperty("totalMeasures", measures.size());
        o.add("starMeasures", measures);
        return Reply.ok(o);
    }

    private Reply pcp(Req r) {
        JsonElement p = ben(r, "PARAM_BEN_ID").get("pcp");
        if (p == null || p.isJsonNull()) return Reply.ok(valid());
        JsonObject pcp = provider(p.getAsJsonObject().get("providerId").getAsInt()).deepCopy();
        pcp.addProperty("effectiveDate", str(p.getAsJsonObject(), "effectiveDate"));
        return ok("pcp", pcp);
    }

    /** DELETE: unlinks the caregiver whose userId or username is the contact id from the caller's links in caregiverMembers. */
    private Reply removeCaregiver(Req r) {
        State.Member me = s.auth().user(r);
        JsonArray links = s.state().records("caregiverMembers");
        for (int i = 0; i < links.size(); i++) {
            JsonObject l = links.get(i).getAsJsonObject();
            State.Member c = s.state().member(str(l, "caregiver"));
            String id = r.param("PARAM_BEN_CONTACT_ID");
            if (c != null && me.memberId.equals(str(l, "memberId")) && (id.equals(String.valueOf(c.userId)) || id.equalsIgnoreCase(c.username))) {
                links.remove(i);
                return Reply.ok(valid());
            }
        }
        return invalid(404, "The caregiver is not linked to this member.");
    }

    /** One encounter by protected id, if its beneficiary is the caller or under the caller's care. */
    private Reply encounter(Req r) {
        State.Member me = s.auth().user(r);
        for (JsonElement e : s.state().records("encounters")) {
            JsonObject enc = e.getAsJsonObject();
            State.Member owner = s.state().memberByProtectedId(str(enc, "beneficiaryProtectedId"));
            if (r.param("PARAM_ENCOUNTER_PROTECTED_ID").equals(str(enc, "encounterProtectedId")) && owner != null && (owner == me || caregiverOf(me, owner)))
                return ok("beneficiaryEncounter", encounterView(enc));
        }
        return invalid(404, "No encounter " + r.param("PARAM_ENCOUNTER_PROTECTED_ID") + ".");
    }

    /** The member-encounters service: its type code 1 is CAMP. */
    private Reply memberEncounters(Req r) {
        String protectedId = str(ben(r, "PARAM_BEN_ID"), "beneficiaryProtectedId");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.state().records("encounters")) {
            JsonObject enc = e.getAsJsonObject();
            if (r.param("PARAM_ENC_TYPE_ID").equals("1") && enc.get("encounterType").getAsInt() == 3 && protectedId.equals(str(enc, "beneficiaryProtectedId")))
                out.add(encounterView(enc));
        }
        return ok("encounters", out);
    }

    /** BeneficiaryEncounter as the app reads it: the rating both flat and as ratedEncounter. */
    private static JsonObject encounterView(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.remove("beneficiaryProtectedId");
        JsonObject rated = e.has("ratedEncounter") && e.get("ratedEncounter").isJsonObject() ? e.getAsJsonObject("ratedEncounter") : null;
        o.addProperty("starsRating", rated == null ? 0 : rated.get("starsRating").getAsFloat());
        if (rated != null) {
            o.addProperty("comment", str(rated, "comments"));
            o.addProperty("rateDate", str(rated, "createdDate"));
            o.add("rateEncounterAnswer", rated.get("answers"));
        }
        return o;
    }

    /**
     * camelCase body {encounterId, starsRating, comments, encounterTypeId, rateAnswers?}; a rating is 1..5 and given once.
     * CAMP encounters (type 3) are the member-encounters service's: that route (camp) rates only them, the beneficiary route the others.
     */
    private Reply rate(Req r, String protectedId, boolean camp) throws Exception {
        JsonObject b = r.json().getAsJsonObject();
        int id = b.get("encounterId").getAsInt(), stars = b.get("starsRating").getAsInt();
        if (stars < 1 || stars > 5) return invalid(400, "The rating must be between 1 and 5 stars.");
        for (JsonElement e : s.state().records("encounters")) {
            JsonObject enc = e.getAsJsonObject();
            if (enc.get("encounterId").getAsInt() != id || !protectedId.equals(str(enc, "beneficiaryProtectedId"))) continue;
            if ((enc.get("encounterType").getAsInt() == 3) != camp) break;
            if (b.has("encounterTypeId") && b.get("encounterTypeId").getAsInt() != enc.get("encounterType").getAsInt())
                return invalid(400, "The encounter type does not match.");
            if (enc.has("ratedEncounter") && enc.get("ratedEncounter").isJsonObject()) return invalid(409, "The encounter was already rated.");
            JsonObject rated = new JsonObject();
            rated.addProperty("starsRating", stars);
            rated.addProperty("comments", b.has("comments") && !b.get("comments").isJsonNull() ? b.get("comments").getAsString() : "");
            rated.addProperty("createdDate", LocalDateTime.now().withNano(0).toString());
            rated.add("answers", b.has("rateAnswers") && b.get("rateAnswers").isJsonArray() ? b.get("rateAnswers") : new JsonArray());
            enc.add("ratedEncounter", rated);
            return ok("ratedEncounter", rated);
        }
        return invalid(404, "No encounter " + id + " for this member.");
    }

    private Reply labResults(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(ben(r, "PARAM_BEN_ID"), "labSamples")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray tests = (JsonArray) o.remove("tests");
            int outOfRange = 0;
            for (JsonElement t : tests) if (!inRange(t.getAsJsonObject())) outOfRange++;
            o.addProperty("testsCount", tests.size());
            o.addProperty("outOfRangeCount", outOfRange);
            out.add(o);
        }
        return ok("labResults", out);
    }

    /** The sample's tests (LaboratoryTest keys), each with its history over the member's samples up to this one. */
    private Reply labResult(Req r) {
        JsonArray samples = arr(ben(r, "PARAM_BEN_ID"), "labSamples");
        JsonObject sample = null;
        for (JsonElement e : samples) if (r.param("PARAM_SAMPLE_ID").equals(str(e.getAsJsonObject(), "sampleProtectedId"))) sample = e.getAsJsonObject();
        if (sample == null) return invalid(404, "No lab sample " + r.param("PARAM_SAMPLE_ID") + ".");
        String date = str(sample, "sampleDate");
        JsonArray tests = new JsonArray();
        for (JsonElement te : arr(sample, "tests")) {
            JsonObject t = te.getAsJsonObject(), o = new JsonObject();
            for (String k : List.of("testId", "labTestId", "testName", "range", "units")) o.add(k, t.get(k));
            o.add("sampleId", sample.get("sampleId"));
            o.add("lastResult", t.get("result"));
            o.addProperty("resultDate", date);
            JsonArray history = new JsonArray();
            for (JsonElement se : samples) {
                String d = str(se.getAsJsonObject(), "sampleDate");
                if (d.compareTo(date) > 0) continue;
                for (JsonElement h : arr(se.getAsJsonObject(), "tests"))
                    if (h.getAsJsonObject().get("labTestId").equals(t.get("labTestId"))) {
                        JsonObject p = new JsonObject();
                        p.add("result", h.getAsJsonObject().get("result"));
                        p.addProperty("resultDate", d);
                        history.add(p);
                    }
            }
            JsonArray last = new JsonArray();
            for (int i = Math.max(0, history.size() - 3); i < history.size(); i++) last.add(history.get(i));
            o.add("testHistory", history);
            o.add("testHistoryLast", last);
            tests.add(o);
        }
        JsonObject o = valid();
        o.add("sampleProtectedId", sample.get("sampleProtectedId"));
        o.add("sampleDate", sample.get("sampleDate"));
        o.add("tests", tests);
        return Reply.ok(o);
    }

    private static boolean inRange(JsonObject t) {
        try {
            String[] lim = str(t, "range").split("-");
            double v = Double.parseDouble(str(t, "result"));
            return v >= Double.parseDouble(lim[0]) && v <= Double.parseDouble(lim[1]);
        } catch (RuntimeException e) {
            return true;
        }
    }

    private Reply referrals(Req r) {
        JsonArray out = new JsonArray();
        String today = LocalDate.now().toString();
        for (JsonElement e : arr(ben(r, "PARAM_BENEFICIARY_ID_PROTECTED"), "referrals")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int left = o.get("visitsAuthorized").getAsInt() - o.get("visitsUsed").getAsInt();
            o.addProperty("visitsRemaining", left);
            o.addProperty("status", str(o, "expirationDate").compareTo(today) < 0 ? "Expired" : left <= 0 ? "Used" : "Active");
            out.add(o);
        }
        return ok("referrals", out);
    }

    // ---- services ----

    /** productBenefitsBalance (ProductBenefit keys) computed from each benefit's transactions; key null = all. */
    private Reply benefits(Req r, String param, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(ben(r, param), "benefits"))
            if (key == null || key.equals(str(e.getAsJsonObject(), "productBenefitKey"))) out.add(benefit(e.getAsJsonObject()));
        return ok("productBenefitsBalance", out);
    }

    private static JsonObject benefit(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("transactions");
        BigDecimal max = b.get("maxBalance").getAsBigDecimal(), used = used(b), left = max.subtract(used).max(BigDecimal.ZERO);
        o.addProperty("accumulativeBalance", used);
        o.addProperty("availableBalance", left);
        o.addProperty("balanceAsOfDate", LocalDate.now().toString());
        o.addProperty("isProductBenefitAvailable", left.signum() > 0 && str(b, "balanceExpirationDate").compareTo(LocalDate.now().toString()) >= 0);
        o.addProperty("maxBalanceFormatted", money(max));
        o.addProperty("totalUsedFormatted", money(used));
        o.addProperty("availableBalanceFormatted", money(left));
        return o;
    }

    private static BigDecimal used(JsonObject b) {
        BigDecimal used = BigDecimal.ZERO;
        for (JsonElement t : arr(b, "transactions")) used = used.add(t.getAsJsonObject().get("amount").getAsBigDecimal());
        return used;
    }

    private static String money(BigDecimal v) { return String.format(Locale.US, "$%,.2f", v.setScale(2, RoundingMode.HALF_UP)); }

    /** The "otc" benefit as model.OtcBalance: amounts, used percentage and the transactions as detailses. */
    private Reply otcBalance(Req r) {
        for (JsonElement e : arr(ben(r, "PARAM_BEN_ID"), "benefits")) {
            JsonObject b = e.getAsJsonObject();
            if (!"otc".equals(str(b, "productBenefitKey"))) continue;
            BigDecimal max = b.get("maxBalance").getAsBigDecimal(), used = used(b);
            JsonObject o = new JsonObject();
            o.addProperty("benefitAmount", max);
            o.addProperty("usedAmount", used);
            o.addProperty("availableAmount", max.subtract(used).max(BigDecimal.ZERO));
            o.addProperty("amountPercentage", max.signum() == 0 ? 0 : used.multiply(BigDecimal.valueOf(100)).divide(max, 0, RoundingMode.HALF_UP).min(BigDecimal.valueOf(100)).intValue());
            o.add("balanceStartDate", b.get("balanceStartDate"));
            o.add("balanceExpirationDate", b.get("balanceExpirationDate"));
            o.add("detailses", arr(b, "transactions"));
            return ok("otcBalance", o);
        }
        return invalid(404, "The member has no OTC benefit.");
    }

    private Reply reimbursements(Req r) {
        JsonArray list = arr(ben(r, "PARAM_BEN_ID"), "reimbursements");
        BigDecimal requested = BigDecimal.ZERO, approved = BigDecimal.ZERO;
        for (JsonElement e : list) {
            requested = requested.add(e.getAsJsonObject().get("requestedAmount").getAsBigDecimal());
            approved = approved.add(e.getAsJsonObject().get("approvedAmount").getAsBigDecimal());
        }
        JsonObject o = valid();
        o.addProperty("totalRequested", requested);
        o.addProperty("totalApproved", approved);
        o.add("reimbursements", list);
        return Reply.ok(o);
    }

    private Reply eobs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(ben(r, "PARAM_BEN_ID"), "eobs")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.add("protectedId", o.remove("eobProtectedId"));
            o.addProperty("memberResponsibility", o.get("billedAmount").getAsBigDecimal().subtract(o.get("planPaid").getAsBigDecimal()));
            out.add(o);
        }
        return ok("eobs", out);
    }

    /** The EOB as a one-page PDF, base64 in "document". */
    private Reply eobDocument(Req r) {
        for (JsonElement e : arr(ben(r, "PARAM_BEN_ID"), "eobs")) {
            JsonObject eob = e.getAsJsonObject();
            if (!r.param("PARAM_EOB_DOC_ID").equals(str(eob, "eobProtectedId"))) continue;
            BigDecimal billed = eob.get("billedAmount").getAsBigDecimal(), paid = eob.get("planPaid").getAsBigDecimal();
            byte[] pdf = pdf(List.of("Explanation of Benefits - this is not a bill", "Claim: " + str(eob, "claimNumber"),
                    "Service date: " + str(eob, "serviceDate"), "Provider: " + str(eob, "providerName"), "Billed: " + money(billed),
                    "Plan paid: " + money(paid), "You may owe: " + money(billed.subtract(paid))));
            JsonObject o = valid();
            o.addProperty("fileName", str(eob, "claimNumber") + ".pdf");
            o.addProperty("document", Base64.getEncoder().encodeToString(pdf));
            return Reply.ok(o);
        }
        return invalid(404, "No EOB " + r.param("PARAM_EOB_DOC_ID") + ".");
    }

    /** A minimal valid PDF 1.4: one A4 page of Helvetica text lines, with a correct xref table. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 56 780 Td");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private JsonObject provider(int id) {
        for (JsonElement p : s.state().records("healthProviders")) if (p.getAsJsonObject().get("providerId").getAsInt() == id) return p.getAsJsonObject();
        throw Reply.fail(404, "not_found", "No provider " + id + ".");
    }

    // ---- rewards ----

    private JsonObject catalogItem(String name, String idKey, int id) {
        for (JsonElement e : s.state().records(name)) if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        throw new IllegalStateException("seed: no " + idKey + " " + id + " in " + name);
    }

    /** The member's points, for the basic profile (AuthRoutes): the same figure as the rewards routes give. */
    static int points(StandInServer s, State.Member m) {
        HealthRoutes h = new HealthRoutes();
        h.s = s;
        return h.points(h.record(m));
    }

    /** Points earned by completed activities less the points of redeemed rewards. */
    private int points(JsonObject rec) {
        int p = 0;
        if (rec == null) return p;
        for (JsonElement a : arr(rec, "completedActivities")) p += catalogItem("rewardActivities", "activityId", a.getAsJsonObject().get("activityId").getAsInt()).get("points").getAsInt();
        for (JsonElement w : arr(rec, "redeemedRewards")) p -= catalogItem("rewardsCatalog", "rewardId", w.getAsJsonObject().get("rewardId").getAsInt()).get("points").getAsInt();
        return p;
    }

    private Reply completedActivities(Req r) {
        JsonObject rec = ben(r, "PARAM_BEN_ID");
        JsonArray out = new JsonArray();
        for (JsonElement a : arr(rec, "completedActivities")) {
            JsonObject o = catalogItem("rewardActivities", "activityId", a.getAsJsonObject().get("activityId").getAsInt()).deepCopy();
            o.remove("qrCodeId");
            o.add("completedDate", a.getAsJsonObject().get("completedDate"));
            out.add(o);
        }
        JsonObject o = valid();
        o.addProperty("totalRewardPoints", points(rec));
        o.add("activities", out);
        return Reply.ok(o);
    }

    /** The catalogue of activities, each marked completed or not for the caller. */
    private Reply activities(Req r) {
        JsonObject rec = record(s.auth().user(r));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.state().records("rewardActivities")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("qrCodeId");
            boolean done = false;
            if (rec != null) for (JsonElement a : arr(rec, "completedActivities")) done |= a.getAsJsonObject().get("activityId").equals(o.get("activityId"));
            o.addProperty("completed", done);
            out.add(o);
        }
        return ok("activities", out);
    }

    private Reply redeemed(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement w : arr(ben(r, "PARAM_BEN_ID"), "redeemedRewards")) {
            JsonObject o = catalogItem("rewardsCatalog", "rewardId", w.getAsJsonObject().get("rewardId").getAsInt()).deepCopy();
            o.add("redeemedDate", w.getAsJsonObject().get("redeemedDate"));
            out.add(o);
        }
        return ok("rewards", out);
    }

    /** The rewards catalogue with the caller's points and whether each reward is within reach. */
    private Reply rewards(Req r) {
        int points = points(record(s.auth().user(r)));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.state().records("rewardsCatalog")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("canRedeem", o.get("points").getAsInt() <= points);
            out.add(o);
        }
        JsonObject o = valid();
        o.addProperty("totalRewardPoints", points);
        o.add("rewards", out);
        return Reply.ok(o);
    }

    /** GET …/completedActivities/add/{qr}: the activity whose QR code this is, once per member; points are added. */
    private Reply completeActivity(Req r) {
        JsonObject rec = ben(r, "PARAM_BENEFICIARY_ID_PROTECTED");
        for (JsonElement e : s.state().records("rewardActivities")) {
            JsonObject act = e.getAsJsonObject();
            if (!r.param("PARAM_QR_ID").equals(str(act, "qrCodeId"))) continue;
            for (JsonElement a : arr(rec, "completedActivities"))
                if (a.getAsJsonObject().get("activityId").equals(act.get("activityId"))) return invalid(409, "The activity was already completed.");
            JsonObject done = new JsonObject();
            done.add("activityId", act.get("activityId"));
            done.addProperty("completedDate", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            arr(rec, "completedActivities").add(done);
            JsonObject o = valid();
            o.add("activityId", act.get("activityId"));
            o.add("name", act.get("name"));
            o.add("pointsEarned", act.get("points"));
            o.addProperty("totalRewardPoints", points(rec));
            return Reply.ok(o);
        }
        return invalid(404, "The code " + r.param("PARAM_QR_ID") + " is not an activity.");
    }

    /** GET …?reward={id}, opened by the app's web view with the user's token: the reward and a form that redeems it once for that user. */
    private Reply redeemPage(Req r) {
        State.Member me = s.auth().user(r);
        String raw = r.ex.getRequestURI().getRawQuery();
        JsonObject reward = null;
        for (JsonElement e : s.state().records("rewardsCatalog"))
            if (raw != null && raw.equals("reward=" + str(e.getAsJsonObject(), "rewardId"))) reward = e.getAsJsonObject();
        if (reward == null) return Reply.of(404, page("Redeem", "No such reward."));
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket", UUID.randomUUID().toString());
        ticket.addProperty("username", me.username);
        ticket.add("rewardId", reward.get("rewardId"));
        s.state().records("redeemTickets").add(ticket);
        return Reply.ok(page(str(reward, "name"), "<p>" + reward.get("points") + " points; you have " + points(record(me)) + ".</p>"
                + "<form method=\"post\" action=\"" + s.settings().rest(REDEEM_PAGE) + "\"><input type=\"hidden\" name=\"ticket\" value=\""
                + str(ticket, "ticket") + "\"><button type=\"submit\">Redeem</button></form>"));
    }

    /** POST of the page's form: the reward is redeemed when the member's points suffice, else refused; each form counts once. */
    private Reply redeem(Req r) throws Exception {
        String id = r.form().get("ticket");
        JsonArray tickets = s.state().records("redeemTickets");
        for (int i = 0; i < tickets.size(); i++) {
            JsonObject t = tickets.get(i).getAsJsonObject();
            if (!t.get("ticket").getAsString().equals(id)) continue;
            tickets.remove(i);
            JsonObject rec = record(s.state().member(str(t, "username")));
            JsonObject reward = catalogItem("rewardsCatalog", "rewardId", t.get("rewardId").getAsInt());
            int need = reward.get("points").getAsInt(), have = points(rec);
            if (rec == null || have < need) return Reply.of(409, page(str(reward, "name"), "Not redeemed: it takes " + need + " points and you have " + have + "."));
            JsonObject done = new JsonObject();
            done.add("rewardId", reward.get("rewardId"));
            done.addProperty("redeemedDate", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            arr(rec, "redeemedRewards").add(done);
            return Reply.ok(page(str(reward, "name"), "Redeemed. You have " + points(rec) + " points left."));
        }
        return Reply.of(400, page("Redeem", "This form was already sent or is unknown; open the reward again."));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ---- JSON helpers ----

    private static JsonObject valid() {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        return o;
    }

    private static Reply ok(String key, JsonElement value) {
        JsonObject o = valid();
        o.add(key, value == null ? new JsonArray() : value);
        return Reply.ok(o);
    }

    private static Reply invalid(int status, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", false);
        o.addProperty("responseDescription", description);
        return Reply.of(status, o);
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
