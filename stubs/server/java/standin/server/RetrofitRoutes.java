// Stand-in for the members backend (the real server cannot be had here): the paths the app's Retrofit interfaces hard-code.
package standin.server;

import com.google.gson.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Profile, health, PRESS, wallet, A Tu Mesa payment, OTC delivery/history/auth codes, user settings,
 * FAQ and dynamic menu links. Per-member data lives in seed-retrofit.json arrays keyed by
 * "beneficiaryProtectedId". Payments are a billing service: they stay unpaid unless the state holds
 * a record in "billingApproves" (put there by test code only).
 */
final class RetrofitRoutes implements Routes {
    private static final BigDecimal STATE_TAX = new BigDecimal("0.105"), MUNICIPAL_TAX = new BigDecimal("0.01");
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        Router r = s.router();
        String ben = "api/profile/beneficiary/{id}/";
        r.add("GET", rest(ben + "personalInfo"), q -> valid("personalInfo", personalInfo(viewed(q))));
        r.add("GET", rest(ben + "clinicalInfo"), q -> Reply.ok(one("clinicalInfo", viewed(q))));
        r.add("GET", rest(ben + "cardinfo"), q -> cardInfo(viewed(q)));
        r.add("GET", rest(ben + "planBenefit"), q -> valid("product", one("plans", viewed(q)).get("product")));
        r.add("GET", rest(ben + "listCaregivers"), q -> valid("caregivers", caregivers(viewed(q))));
        r.add("POST", rest("api/profile/inviteCaregiver"), this::invite);
        r.add("GET", s.settings().api("API_CAREGIVER_PERSONAL_INFO"), q -> valid("caregiver", personalInfo(s.auth().user(q))));
        r.add("GET", rest("api/health/beneficiary/{id}/preventiveCareMeasures"), q -> valid("preventiveCareMeasures", mine("preventiveCareMeasures", viewed(q))));
        r.add("GET", rest("api/health/beneficiary/{id}/medications"), q -> valid("medications", mine("medications", viewed(q))));
        r.add("GET", rest("api/health/beneficiary/{id}/hospitalizations"), q -> valid("hospitalizations", mine("hospitalizations", viewed(q))));
        r.add("GET", rest("api/health/beneficiary/{id}/encounters/{type}"), this::encounters);
        r.add("GET", rest("api/health/encounters/{encounterId}"), this::encounter);
        r.add("GET", rest("api/press/beneficiary/{id}/disclaimer"), q -> status(viewed(q)));
        r.add("POST", rest("api/press/beneficiary/{id}/disclaimer/accept"), this::acceptDisclaimer);
        r.add("GET", rest("api/press/beneficiary/{id}/questionnaires"), this::questionnaires);
        r.add("GET", rest("api/press/beneficiary/{id}/questionnaires/{qid}"), q -> questionnaire(q, null));
        r.add("GET", rest("api/press/beneficiary/{id}/questionnaires/{qid}/answers/{aid}"), q -> questionnaire(q, q.param("aid")));
        r.add("POST", rest("api/press/beneficiary/{id}/answers"), this::postAnswers);
        r.add("GET", rest("api/press/beneficiary/{id}/results"), this::results);
        r.add("GET", rest("api/press/learningTips"), q -> { s.auth().user(q); return ok("categories", s.state().records("pressLearningTips")); });
        r.add("GET", rest("api/wallet/get/{beneficiaryId}"), this::wallets);
        r.add("POST", rest("api/wallet/add"), this::addWallet);
        r.add("POST", rest("api/wallet/delete"), this::deleteWallet);
        r.add("POST", rest("api/payment/orderdetail"), q -> { s.auth().user(q); return Reply.ok(totals(q.json().getAsJsonObject().getAsJsonArray("orders"))); });
        r.add("POST", rest("api/payment/add"), this::paymentAdd);
        r.add("POST", rest("api/payment/confirmation"), this::paymentConfirm);
        r.add("GET", rest("payment/checkout/{trxID}"), q -> paymentPage(q, "Checkout"));
        r.add("GET", rest("payment/pinpad/{trxID}"), q -> paymentPage(q, "PIN pad"));
        r.add("GET", rest("api/otc/deliveryInfo/beneficiary/{id}"), this::deliveryInfo);
        r.add("POST", rest("api/otc/beneficiary/{id}/addAddress"), this::addAddress);
        r.add("GET", rest("api/otc/GetCounties"), q -> { s.auth().user(q); return ok("state", s.state().records("counties").get(0)); });
        r.add("GET", rest("api/otc/order/history/{id}"), q -> ok("orders", history(viewed(q), 1)));
        r.add("GET", rest("api/catalogs/order/history/{id}/{type}"), q -> ok("orders", history(viewed(q), Integer.parseInt(q.param("type")))));
        r.add("GET", rest("api/catalogs/beneficiary/{id}/{type}"), this::catalog);
        r.add("POST", rest("api/otc/beneficiary/authcode"), this::createAuthCode);
        r.add("POST", rest("api/otc/member/authcode"), this::memberAuthCode);
        r.add("DELETE", rest("api/otc/beneficiary/{authCode}"), this::deleteAuthCode);
        r.add("GET", rest("api/UserProfile/settings"), q -> Reply.ok(settings(s.auth().user(q))));
        r.add("POST", rest("api/UserProfile/settings"), this::saveSettings);
        r.add("POST", rest("api/faq/list"), this::faqs);
        r.add("POST", rest("api/settings/dynamicMenuLinks"), this::dynamicLinks);
    }

    private String rest(String path) { return s.settings().rest(path); }

    // ---- who and what -------------------------------------------------------------------------

    /** The member named by the {id} path segment: the signed-in member, or one they care for. */
    private State.Member viewed(Req q) {
        State.Member user = s.auth().user(q);
        State.Member m = s.state().memberByProtectedId(q.param("id"));
        if (m == null) throw Reply.fail(404, "not_found", "No beneficiary " + q.param("id") + ".");
        if (m != user && caregiverLinks(m).noneMatch(u -> u.equalsIgnoreCase(user.username)))
            throw Reply.fail(403, "forbidden", "This beneficiary is not under your care.");
        return m;
    }

    /** The member's caregivers (usernames) in the auth group's caregiverMembers, the one table of links. */
    private java.util.stream.Stream<String> caregiverLinks(State.Member m) {
        return stream("caregiverMembers").filter(l -> l.get("memberId").getAsString().equalsIgnoreCase(m.memberId))
                .map(l -> l.get("caregiver").getAsString());
    }

    private java.util.stream.Stream<JsonObject> stream(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.state().records(name)) out.add(e.getAsJsonObject());
        return out.stream();
    }

    /** Records of one member (key beneficiaryProtectedId), copied without the key. */
    private JsonArray mine(String name, State.Member m) {
        JsonArray out = new JsonArray();
        stream(name).filter(o -> m.beneficiaryProtectedId.equals(str(o, "beneficiaryProtectedId"))).forEach(o -> {
            JsonObject c = o.deepCopy();
            c.remove("beneficiaryProtectedId");
            out.add(c);
        });
        return out;
    }

    private JsonObject one(String name, State.Member m) {
        JsonArray a = mine(name, m);
        if (a.isEmpty()) throw Reply.fail(404, "not_found", "No " + name + " for this beneficiary.");
        JsonObject o = a.get(0).getAsJsonObject();
        o.addProperty("isValid", true);
        return o;
    }

    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    private static Reply valid(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.add(key, value);
        return Reply.ok(o);
    }

    private static Reply ok(String key, JsonElement value) { return valid(key, value); }

    private static Reply refused(int status, String title, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", false);
        o.addProperty("responseTitle", title);
        o.addProperty("responseDescription", description);
        return Reply.of(status, o);
    }

    // ---- profile ------------------------------------------------------------------------------

    private JsonObject personalInfo(State.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("firstName", m.firstName);
        o.addProperty("lastName", m.lastName);
        o.addProperty("email", m.email);
        o.addProperty("birthDate", m.birthDate);
        o.addProperty("memberId", m.memberId);
        JsonArray phones = new JsonArray();
        JsonObject phone = new JsonObject();
        phone.addProperty("phoneNumber", m.phone);
        phone.addProperty("primary", true);
        phones.add(phone);
        o.add("phoneNumbers", phones);
        JsonArray addresses = new JsonArray();
        for (JsonElement e : mine("addresses", m)) { // in the app's Beneficiary.Address keys (city in countryName)
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.add("countryName", a.remove("city"));
            a.add("stateName", a.remove("state"));
            addresses.add(a);
        }
        o.add("addresses", addresses);
        return o;
    }

    /** Front and back of the member card as small PNG images (base64), drawn from the member's data. */
    private Reply cardInfo(State.Member m) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("frontCardImage", card(m.firstName + " " + m.lastName, m.memberId, new Color(0x1F5FA8)));
        o.addProperty("backCardImage", card("Member services", m.phone, new Color(0x5A6B7C)));
        return Reply.ok(o);
    }

    private static String card(String line1, String line2, Color bg) throws Exception {
        BufferedImage img = new BufferedImage(171, 108, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, 171, 108);
        g.setColor(Color.WHITE);
        g.drawString(line1, 10, 60);
        g.drawString(line2, 10, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private JsonArray caregivers(State.Member m) {
        JsonArray out = new JsonArray();
        caregiverLinks(m).map(u -> s.state().member(u)).filter(Objects::nonNull).forEach(c -> {
            JsonObject o = new JsonObject();
            o.addProperty("contactId", String.valueOf(c.userId)); // the id HealthRoutes' caregiver removal takes
            o.addProperty("firstName", c.firstName);
            o.addProperty("lastName", c.lastName);
            o.addProperty("email", c.email);
            o.addProperty("phoneNumber", c.phone);
            out.add(o);
        });
        return out;
    }

    private Reply invite(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String email = str(b, "Email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return refused(400, "Invitation", "A valid e-mail address is required.");
        for (JsonObject i : stream("invitations").toList())
            if (email.equalsIgnoreCase(str(i, "email")) && m.beneficiaryProtectedId.equals(str(i, "beneficiaryProtectedId")))
                return refused(409, "Invitation", "This person has already been invited.");
        JsonObject rec = new JsonObject();
        rec.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        rec.addProperty("email", email);
        rec.addProperty("firstName", str(b, "FirstName"));
        rec.addProperty("lastName", str(b, "LastName"));
        s.state().records("invitations").add(rec);
        return valid("invitation", rec);
    }

    // ---- health -------------------------------------------------------------------------------

    private Reply encounters(Req q) {
        State.Member m = viewed(q);
        JsonArray out = new JsonArray();
        for (JsonElement e : mine("encounters", m))
            if (e.getAsJsonObject().get("encounterType").getAsString().equals(q.param("type"))) out.add(e);
        return valid("encounters", out);
    }

    private Reply encounter(Req q) {
        State.Member user = s.auth().user(q);
        for (JsonObject e : stream("encounters").toList()) {
            if (!q.param("encounterId").equals(str(e, "encounterProtectedId"))) continue;
            State.Member owner = s.state().memberByProtectedId(str(e, "beneficiaryProtectedId"));
            if (owner != user && caregiverLinks(owner).noneMatch(u -> u.equalsIgnoreCase(user.username))) break;
            JsonObject c = e.deepCopy();
            c.remove("beneficiaryProtectedId");
            return valid("beneficiaryEncounter", c);
        }
        throw Reply.fail(404, "not_found", "No such encounter.");
    }

    // ---- PRESS --------------------------------------------------------------------------------

    private Reply status(State.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("disclaimerAccepted", stream("pressDisclaimers").anyMatch(d -> m.beneficiaryProtectedId.equals(str(d, "beneficiaryProtectedId"))));
        return Reply.ok(o);
    }

    private Reply acceptDisclaimer(Req q) {
        State.Member m = viewed(q);
        if (!status(m).body().toString().contains("\"disclaimerAccepted\":true")) {
            JsonObject d = new JsonObject();
            d.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
            d.addProperty("acceptedAt", java.time.Instant.now().toString());
            s.state().records("pressDisclaimers").add(d);
        }
        return status(m);
    }

    private JsonObject questionnaireRecord(String id) {
        return stream("pressQuestionnaires").filter(x -> id.equals(str(x, "QuestionnaireIdProtected"))).findFirst()
                .orElseThrow(() -> Reply.fail(404, "not_found", "No questionnaire " + id + "."));
    }

    /** A questionnaire as the app reads it (no scoring data). */
    private static JsonObject shown(JsonObject q) {
        JsonObject c = q.deepCopy();
        c.remove("Assessments");
        for (JsonElement question : c.getAsJsonArray("Questions"))
            for (JsonElement opt : question.getAsJsonObject().getAsJsonArray("Options")) opt.getAsJsonObject().remove("Score");
        return c;
    }

    private Reply questionnaires(Req q) {
        viewed(q);
        JsonArray out = new JsonArray();
        stream("pressQuestionnaires").forEach(x -> {
            JsonObject o = new JsonObject();
            o.addProperty("QuestionnaireIdProtected", str(x, "QuestionnaireIdProtected"));
            o.addProperty("Name", str(x, "Name"));
            out.add(o);
        });
        return valid("Questionnaires", out);
    }

    private Reply questionnaire(Req q, String answerId) {
        State.Member m = viewed(q);
        JsonObject shown = shown(questionnaireRecord(q.param("qid")));
        if (answerId != null) {
            JsonObject a = stream("pressAnswers").filter(x -> answerId.equals(str(x, "questionnaireAnswerIdProtected"))
                    && m.beneficiaryProtectedId.equals(str(x, "beneficiaryProtectedId")) && q.param("qid").equals(str(x, "questionnaireIdProtected")))
                    .findFirst().orElseThrow(() -> Reply.fail(404, "not_found", "No such answered questionnaire."));
            shown.add("Answers", a.get("Answers"));
            shown.addProperty("Assessment", str(a, "assessment"));
        }
        return valid("Questionnaire", shown);
    }

    /** Scores the chosen options; the assessment is the band whose MinScore the total reaches. */
    private Reply postAnswers(Req q) throws Exception {
        State.Member m = viewed(q);
        JsonObject b = q.json().getAsJsonObject();
        JsonObject qr = questionnaireRecord(String.valueOf(str(b, "QuestionnaireIdProtected")));
        JsonArray answers = b.has("Answers") ? b.getAsJsonArray("Answers") : new JsonArray();
        JsonArray questions = qr.getAsJsonArray("Questions");
        if (answers.size() != questions.size()) return refused(400, "PRESS", "Every question needs one answer.");
        int total = 0;
        Set<Integer> seen = new HashSet<>();
        for (JsonElement a : answers) {
            int qid = a.getAsJsonObject().get("QuestionId").getAsInt(), oid = a.getAsJsonObject().get("QuestionOptionId").getAsInt();
            Integer score = null;
            for (JsonElement question : questions)
                if (question.getAsJsonObject().get("QuestionId").getAsInt() == qid)
                    for (JsonElement opt : question.getAsJsonObject().getAsJsonArray("Options"))
                        if (opt.getAsJsonObject().get("QuestionOptionId").getAsInt() == oid) score = opt.getAsJsonObject().get("Score").getAsInt();
            if (score == null || !seen.add(qid)) return refused(400, "PRESS", "Answer " + oid + " does not belong to question " + qid + ".");
            total += score;
        }
        String assessment = null;
        int best = Integer.MIN_VALUE;
        for (JsonElement band : qr.getAsJsonArray("Assessments")) {
            int min = band.getAsJsonObject().get("MinScore").getAsInt();
            if (total >= min && min >= best) { best = min; assessment = band.getAsJsonObject().get("Text").getAsString(); }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        rec.addProperty("questionnaireIdProtected", str(qr, "QuestionnaireIdProtected"));
        rec.addProperty("questionnaireAnswerIdProtected", "qa-" + Long.toHexString(new Random().nextLong() & 0xffffffffL));
        rec.addProperty("name", str(qr, "Name"));
        rec.addProperty("score", total);
        rec.addProperty("assessment", assessment);
        rec.addProperty("answeredDate", java.time.LocalDateTime.now().withNano(0).toString());
        rec.add("Answers", answers);
        s.state().records("pressAnswers").add(rec);
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("Assessment", assessment);
        o.addProperty("Score", total);
        return Reply.ok(o);
    }

    private Reply results(Req q) {
        State.Member m = viewed(q);
        int size = Integer.parseInt(Optional.ofNullable(query(q, "pageSize")).orElse("10")), page = Integer.parseInt(Optional.ofNullable(query(q, "page")).orElse("1"));
        if (size < 1 || page < 1) throw Reply.fail(400, "invalid_request", "page starts at 1 and pageSize at 1.");
        List<JsonObject> all = new ArrayList<>(mine("pressAnswers", m).asList().stream().map(JsonElement::getAsJsonObject).toList());
        all.sort((a, b) -> str(b, "answeredDate").compareTo(str(a, "answeredDate")));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject c = all.get(i).deepCopy();
            c.remove("Answers");
            pageItems.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("itemsTotal", all.size());
        o.add("QuestionnaireAnswer", pageItems);
        return Reply.ok(o);
    }

    private static String query(Req q, String name) {
        String raw = q.ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        return null;
    }

    // ---- wallet -------------------------------------------------------------------------------

    private State.Member plain(Req q, String beneficiaryId) {
        State.Member user = s.auth().user(q);
        for (State.Member m : s.state().members)
            if (String.valueOf(m.beneficiaryId).equals(beneficiaryId) && (m == user || caregiverLinks(m).anyMatch(u -> u.equalsIgnoreCase(user.username)))) return m;
        throw Reply.fail(403, "forbidden", "This beneficiary is not yours.");
    }

    private Reply wallets(Req q) {
        State.Member m = plain(q, q.param("beneficiaryId"));
        return ok("wallets", mine("wallets", m));
    }

    private Reply addWallet(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String number = Optional.ofNullable(str(b, "cardNumber")).orElse("").replaceAll("\\D", "");
        if (number.length() < 12 || !luhn(number)) return refused(400, "Wallet", "The card number is not valid.");
        JsonObject w = new JsonObject();
        w.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        w.addProperty("walletId", "w-" + Long.toHexString(new Random().nextLong() & 0xffffffffL));
        w.addProperty("firstName", Optional.ofNullable(str(b, "firstName")).orElse(m.firstName));
        w.addProperty("lastName", Optional.ofNullable(str(b, "lastName")).orElse(m.lastName));
        w.addProperty("expirationMonth", str(b, "expirationMonth"));
        w.addProperty("expirationYear", str(b, "expirationYear"));
        w.addProperty("lastCardNumbers", number.substring(number.length() - 4));
        w.addProperty("cardType", b.has("cardType") ? b.get("cardType").getAsInt() : 0);
        s.state().records("wallets").add(w);
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("walletId", str(w, "walletId"));
        return Reply.ok(o);
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private Reply deleteWallet(Req q) throws Exception {
        JsonObject b = q.json().getAsJsonObject();
        State.Member m = plain(q, b.has("beneficiaryId") ? b.get("beneficiaryId").getAsString() : "");
        JsonArray all = s.state().records("wallets");
        for (int i = 0; i < all.size(); i++) {
            JsonObject w = all.get(i).getAsJsonObject();
            if (m.beneficiaryProtectedId.equals(str(w, "beneficiaryProtectedId")) && str(w, "walletId").equals(str(b, "walletId"))
                    && String.valueOf(str(w, "cardType")).equals(str(b, "cardType"))) { // a card is named by its id and its type
                all.remove(i);
                return Reply.ok(b);
            }
        }
        return refused(404, "Wallet", "No such card in the wallet.");
    }

    // ---- A Tu Mesa payment --------------------------------------------------------------------

    /** Sums price x quantity of every line; state and municipal taxes on the subtotal, rounded to cents. */
    private static JsonObject totals(JsonArray orders) {
        BigDecimal sub = BigDecimal.ZERO;
        if (orders != null) for (JsonElement order : orders)
            for (JsonElement it : order.getAsJsonObject().getAsJsonArray("items"))
                sub = sub.add(new BigDecimal(it.getAsJsonObject().get("price").getAsString()).multiply(BigDecimal.valueOf(it.getAsJsonObject().get("quantity").getAsInt())));
        sub = sub.setScale(2, RoundingMode.HALF_UP);
        BigDecimal tax = sub.multiply(STATE_TAX).setScale(2, RoundingMode.HALF_UP), mun = sub.multiply(MUNICIPAL_TAX).setScale(2, RoundingMode.HALF_UP);
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("subTotalAmount", sub);
        o.addProperty("taxAmount", tax);
        o.addProperty("taxAmountMun", mun);
        o.addProperty("totalAmount", sub.add(tax).add(mun));
        return o;
    }

    private boolean billingApproves() { return !s.state().records("billingApproves").isEmpty(); }

    /** Opens a pending transaction and answers where the member would pay: the pin-pad page for the family card, else the checkout page. */
    private Reply paymentAdd(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        JsonArray orders = b.getAsJsonArray("orders");
        if (orders == null || orders.isEmpty()) return refused(400, "Payment", "The order has no lines.");
        long trx = 100000 + s.state().records("payments").size() + 1;
        JsonObject p = new JsonObject();
        p.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        p.addProperty("trxID", trx);
        p.addProperty("status", "PENDING");
        p.add("totals", totals(orders));
        p.add("orders", orders);
        s.state().records("payments").add(p);
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("trxID", trx);
        boolean family = b.has("isFamily") && b.get("isFamily").getAsBoolean();
        o.addProperty(family ? "urlPinPad" : "urlCheckOut", "http://127.0.0.1:" + s.settings().port + rest("payment/" + (family ? "pinpad/" : "checkout/") + trx));
        o.addProperty("responseTitle", "Payment pending");
        o.addProperty("responseDescription", (family ? "Enter the card PIN to pay " : "Pay on the checkout page: ") + p.getAsJsonObject("totals").get("totalAmount").getAsString() + ".");
        return Reply.ok(o);
    }

    /** The checkout or PIN-pad page of a transaction, opened without a token; the payment stays the billing service's to confirm. */
    private Reply paymentPage(Req q, String title) {
        JsonObject p = stream("payments").filter(x -> q.param("trxID").equals(str(x, "trxID"))).findFirst()
                .orElseThrow(() -> Reply.fail(404, "not_found", "No such transaction."));
        return Reply.ok("<!DOCTYPE html><html><body><h1>" + title + "</h1><p>Transaction " + str(p, "trxID") + ": "
                + p.getAsJsonObject("totals").get("totalAmount").getAsString() + " to pay (" + str(p, "status") + ").</p></body></html>");
    }

    /** The billing service confirms nothing here: the transaction stays unpaid unless a test approved billing. */
    private Reply paymentConfirm(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        long trx = q.json().getAsJsonObject().get("trxID").getAsLong();
        JsonObject p = stream("payments").filter(x -> x.get("trxID").getAsLong() == trx && m.beneficiaryProtectedId.equals(str(x, "beneficiaryProtectedId")))
                .findFirst().orElse(null);
        if (p == null) return refused(404, "Payment", "No such transaction.");
        JsonObject o = new JsonObject();
        o.addProperty("trxID", trx);
        if (!billingApproves()) {
            o.addProperty("isValid", false);
            o.addProperty("responseTitle", "Payment pending");
            o.addProperty("responseDescription", "The billing service has not confirmed this payment; the order is not placed.");
            return Reply.ok(o);
        }
        p.addProperty("status", "PAID");
        JsonObject order = new JsonObject();
        order.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        order.addProperty("catalogType", 2);
        order.addProperty("orderNumber", "ATM-" + trx);
        order.addProperty("date", java.time.OffsetDateTime.now().withNano(0).toString());
        for (String k : List.of("subTotalAmount", "taxAmount", "taxAmountMun", "totalAmount")) order.add(k, p.getAsJsonObject("totals").get(k));
        s.state().records("orderHistory").add(order);
        o.addProperty("isValid", true);
        o.addProperty("responseTitle", "Payment approved");
        o.addProperty("responseDescription", "Order ATM-" + trx + " is placed.");
        return Reply.ok(o);
    }

    // ---- OTC ----------------------------------------------------------------------------------

    private int limit(State.Member m) {
        JsonArray l = mine("otcAddressLimits", m);
        return l.isEmpty() ? 2 : l.get(0).getAsJsonObject().get("limit").getAsInt();
    }

    private Reply deliveryInfo(Req q) {
        State.Member m = viewed(q);
        JsonObject ben = new JsonObject();
        ben.add("addresses", mine("addresses", m));
        JsonArray phones = new JsonArray();
        JsonObject phone = new JsonObject(), entry = new JsonObject();
        phone.addProperty("phoneNumber", m.phone);
        entry.add("phone", phone);
        phones.add(entry);
        ben.add("phones", phones);
        ben.add("otcAddresses", mine("otcAddresses", m));
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.add("beneficiary", ben);
        o.addProperty("limitOtcAddresses", limit(m));
        return Reply.ok(o);
    }

    private Reply addAddress(Req q) throws Exception {
        State.Member m = viewed(q);
        JsonObject b = q.json().getAsJsonObject();
        if (str(b, "streetAddress") == null || str(b, "streetAddress").isBlank() || str(b, "zipCode") == null)
            return refused(400, "Address", "Street address and zip code are required.");
        if (mine("otcAddresses", m).size() >= limit(m))
            return refused(409, "Address", "You can keep at most " + limit(m) + " delivery addresses.");
        JsonObject rec = b.deepCopy();
        rec.remove("isValid");
        rec.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        s.state().records("otcAddresses").add(rec);
        return Reply.ok(b);
    }

    /** Newest first: the OTC home shows the first order as the last one. */
    private JsonArray history(State.Member m, int catalogType) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : mine("orderHistory", m))
            if (e.getAsJsonObject().get("catalogType").getAsInt() == catalogType) {
                JsonObject o = e.getAsJsonObject(); // the app reads a numeric "status" (1 = new) and "totalAmount"
                if (!o.has("status")) o.addProperty("status", "1");
                if (!o.has("totalAmount") && o.has("total")) o.add("totalAmount", o.get("total"));
                if (!o.has("subTotalAmount")) o.add("subTotalAmount", o.get("totalAmount")); // an OTC order has no taxes
                if (o.has("shippingAddress")) { // the app reads "address" in the keys of an OTC address
                    JsonObject a = o.remove("shippingAddress").getAsJsonObject();
                    if (a.has("address1")) a.add("streetAddress", a.remove("address1"));
                    if (a.has("address2")) a.add("suiteApartment", a.remove("address2"));
                    o.add("address", a);
                }
                JsonArray detail = new JsonArray(); // the app reads the lines as catalog items
                if (o.has("items")) for (JsonElement it : o.getAsJsonArray("items")) {
                    JsonObject l = it.getAsJsonObject(), d = new JsonObject();
                    d.add("itemCode", l.get("itemId"));
                    d.add("name", l.get("name"));
                    d.add("msrp", l.get("price"));
                    d.add("quantity", l.get("quantity"));
                    detail.add(d);
                }
                if (!o.has("detail")) o.add("detail", detail);
                orders.add(o);
            }
        orders.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray out = new JsonArray();
        orders.forEach(out::add);
        return out;
    }

    private Reply catalog(Req q) {
        State.Member m = viewed(q);
        int type = Integer.parseInt(q.param("type"));
        JsonArray out = new JsonArray();
        for (JsonObject p : stream("catalogProviders").toList())
            if (p.get("catalogType").getAsInt() == type && p.getAsJsonArray("beneficiaries").contains(new JsonPrimitive(m.beneficiaryProtectedId))) {
                JsonObject c = p.deepCopy();
                c.remove("beneficiaries");
                out.add(c);
            }
        return ok("providers", out);
    }

    private Reply createAuthCode(Req q) throws Exception {
        JsonObject b = q.json().getAsJsonObject();
        return authCode(plain(q, b.has("BeneficiaryId") ? b.get("BeneficiaryId").getAsString() : ""), b);
    }

    /** No session (client token): the member is found by MemberId and BirthDate (yyyy-MM-dd). */
    private Reply memberAuthCode(Req q) throws Exception {
        s.auth().client(q);
        JsonObject b = q.json().getAsJsonObject();
        for (State.Member m : s.state().members)
            if (m.member && Optional.ofNullable(str(b, "MemberId")).orElse("").trim().equalsIgnoreCase(m.memberId) && Optional.ofNullable(str(b, "BirthDate")).orElse("").equals(m.birthDate))
                return authCode(m, b);
        return refused(404, "Member", "The member id and date of birth do not match the plan's records.");
    }

    private Reply authCode(State.Member m, JsonObject b) {
        int type = b.has("CodeType") ? b.get("CodeType").getAsInt() : 0;
        if (type != 1) return refused(400, "Code", "Unknown code type " + type + ".");
        Random rnd = new Random();
        Set<String> taken = new HashSet<>();
        stream("authCodes").forEach(c -> taken.add(str(c, "authorizationCode")));
        String code;
        do code = String.format("%06d", rnd.nextInt(1_000_000)); while (taken.contains(code));
        JsonObject rec = new JsonObject();
        rec.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        rec.addProperty("authorizationCode", code);
        s.state().records("authCodes").add(rec);
        JsonObject o = new JsonObject();
        o.addProperty("isValid", true);
        o.addProperty("authorizationCode", code);
        return Reply.ok(o);
    }

    private Reply deleteAuthCode(Req q) {
        State.Member m = s.auth().user(q);
        JsonArray all = s.state().records("authCodes");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (q.param("authCode").equals(str(c, "authorizationCode")) && m.beneficiaryProtectedId.equals(str(c, "beneficiaryProtectedId"))) {
                all.remove(i);
                JsonObject o = new JsonObject();
                o.addProperty("isValid", true);
                return Reply.ok(o);
            }
        }
        return refused(404, "Code", "No such code.");
    }

    // ---- settings, FAQ, links -----------------------------------------------------------------

    private JsonArray settings(State.Member m) {
        JsonArray out = new JsonArray();
        for (JsonObject def : stream("userSettingDefaults").toList()) {
            String code = str(def, "ConfigurationCode"), value = str(def, "value");
            for (JsonObject v : stream("userSettings").toList())
                if (m.username.equalsIgnoreCase(str(v, "username")) && code.equals(str(v, "code"))) value = str(v, "value");
            JsonObject sc = new JsonObject(), o = new JsonObject();
            sc.addProperty("ConfigurationCode", code);
            o.add("systemConfiguration", sc);
            o.addProperty("value", value);
            out.add(o);
        }
        return out;
    }

    private Reply saveSettings(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonArray body = q.json().getAsJsonArray();
        for (JsonElement e : body) {
            JsonObject o = e.getAsJsonObject();
            String code = o.getAsJsonObject("systemConfiguration").get("ConfigurationCode").getAsString(), value = str(o, "value");
            JsonObject def = stream("userSettingDefaults").filter(d -> code.equals(str(d, "ConfigurationCode"))).findFirst().orElse(null);
            if (def == null) return refused(400, "Settings", "Unknown setting " + code + ".");
            if (def.has("allowed") && !def.getAsJsonArray("allowed").contains(new JsonPrimitive(String.valueOf(value))))
                return refused(400, "Settings", "Value " + value + " is not allowed for " + code + ".");
        }
        JsonArray stored = s.state().records("userSettings");
        for (JsonElement e : body) {
            JsonObject o = e.getAsJsonObject();
            String code = o.getAsJsonObject("systemConfiguration").get("ConfigurationCode").getAsString();
            for (int i = stored.size() - 1; i >= 0; i--)
                if (m.username.equalsIgnoreCase(str(stored.get(i).getAsJsonObject(), "username")) && code.equals(str(stored.get(i).getAsJsonObject(), "code"))) stored.remove(i);
            JsonObject rec = new JsonObject();
            rec.addProperty("username", m.username);
            rec.addProperty("code", code);
            rec.addProperty("value", str(o, "value"));
            stored.add(rec);
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("isValid", true);
        return Reply.ok(ok);
    }

    private Reply faqs(Req q) throws Exception {
        s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String lang = Optional.ofNullable(q.header("Accept-Language")).orElse("en-US").startsWith("es") ? "es" : "en";
        JsonArray out = new JsonArray();
        for (JsonObject f : stream("faqs").toList()) {
            if (!(f.get("categoryId").equals(b.get("categoryId")) && f.get("applicationDomainId").equals(b.get("applicationDomainId"))
                    && f.get("lineOfBusinessId").equals(b.get("lineOfBusinessId")))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("question", str(f, "question_" + lang));
            o.addProperty("answer", str(f, "answer_" + lang));
            out.add(o);
        }
        return valid("frequentlyAskedQuestions", out);
    }

    /** The links of the member's plan lines (all links without a plan restriction). */
    private Reply dynamicLinks(Req q) throws Exception {
        State.Member user = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        int id = b.has("BeneficiaryId") ? b.get("BeneficiaryId").getAsInt() : user.beneficiaryId;
        State.Member m = plain(q, String.valueOf(id));
        String plan = mine("plans", m).isEmpty() ? null : str(mine("plans", m).get(0).getAsJsonObject().getAsJsonObject("product"), "productId");
        JsonArray out = new JsonArray();
        for (JsonObject l : stream("dynamicMenuLinks").toList()) {
            if (l.has("productIds") && !l.getAsJsonArray("productIds").contains(new JsonPrimitive(plan == null ? "" : plan))) continue;
            JsonObject c = l.deepCopy();
            c.remove("productIds");
            out.add(c);
        }
        return valid("DynamicMenuLinks", out);
    }
}
