// Stand-in for the members backend (the real server cannot be had here): settings lists, basic profile,
// registration and validations, forgot username/password, security questions, caregiver links.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Seed (seed-auth.json): "settings" {scopeCode, configurationCode, value ("{base}" = this server's base URL)}; "enrollees" (plan members without an
 * account, "product" = their plan's, "blocked" = account locked by the plan); "securityQuestionCatalogue"; "securityAnswers" {username,
 * securityQuestionId, answer}; "caregiverMembers" {caregiver, memberId}, the caregiver links every route group reads;
 * "profiles" (basic-profile extras; the reward points are the health group's);
 * "newAccountFeatures" {kind, features}. Object answers carry isValid and, when false, responseDescription.
 */
final class AuthRoutes implements Routes {
    private static final Random RANDOM = new Random();
    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        Router r = s.router();
        Settings st = s.settings();
        r.add("GET", st.api("API_GENERAL_SETTINGS"), this::settings);
        r.add("GET", st.rest("api/userprofile/basicProfile"), this::basicProfile);
        r.add("POST", st.api("API_RECOVER_USERNAME"), q -> forgot(q, "Email", "username"));
        r.add("POST", st.rest("forgotUsernameOrPassword/createForgotPassword"), q -> forgot(q, "email", "passwordReset"));
        r.add("GET", st.api("API_SECURITY_QUESTIONS"), this::catalogue);
        r.add("GET", st.api("API_MEMBER_ID_VALIDATION"), this::memberId);
        r.add("POST", st.api("API_BENEFICIARY_INFO_VALIDATION"), q -> { s.auth().client(q); return Reply.ok(valid(beneficiaryInfo(q.json().getAsJsonObject()))); });
        r.add("POST", st.api("API_CAREGIVER_INFO_VALIDATION"), q -> { s.auth().client(q); return Reply.ok(valid(caregiverInfo(q.json().getAsJsonObject()))); });
        r.add("GET", st.api("API_USERNAME_VALIDATION"), this::username);
        r.add("POST", st.api("API_ACCOUNT_INFO_VALIDATION"), this::accountInfo);
        r.add("POST", st.api("API_CREATE_BENEFICIARY_ACCOUNT"), q -> createAccount(q, false));
        r.add("POST", st.api("API_CREATE_CAREGIVER_ACCOUNT"), q -> createAccount(q, true));
        r.add("GET", st.api("API_FIND_SECURITY_QUESTION"), this::userQuestion);
        r.add("POST", st.api("API_ANSWER_VALIDATION"), this::checkAnswer);
        r.add("POST", st.api("API_CHANGE_PASSWORD"), this::changePassword);
        r.add("GET", st.api("API_GET_USER_PROFILE_SECURITY_QUESTIONS"), this::userQuestionIds);
        r.add("POST", st.api("API_CHANGE_SECURITY_QUESTION"), this::changeQuestions);
        r.add("POST", st.api("API_CONVERT_INTO_CAREGIVER"), this::convertIntoCaregiver);
        r.add("POST", st.api("API_CONVERT_INTO_BENEFICIARY"), this::convertIntoBeneficiary);
        r.add("GET", st.api("API_CAREGIVER_GET_BENEFICIARIES"), this::myMembers);
        r.add("DELETE", st.api("API_CAREGIVER_REMOVE_BENEFICIARY"), this::removeMember);
        r.add("POST", st.api("API_CAREGIVER_ADD_BENEFICIARY"), this::addMember);
    }

    // ---- settings and profile

    private Reply settings(Req q) {
        s.auth().client(q);
        String scope = q.param("PARAM_SCOPE_CODE");
        JsonArray out = new JsonArray();
        for (JsonObject e : rows("settings")) {
            if (!e.get("scopeCode").getAsString().equals(scope)) continue;
            JsonObject p = new JsonObject();
            p.addProperty("configurationCode", e.get("configurationCode").getAsString());
            p.addProperty("value", e.get("value").getAsString().replace("{base}", s.baseUrl()));
            out.add(p);
        }
        if (out.isEmpty()) throw Reply.fail(404, "not_found", "No settings for scope " + scope + ".");
        return Reply.ok(out);
    }

    private Reply basicProfile(Req q) {
        State.Member m = s.auth().user(q);
        JsonObject extra = find("profiles", "username", m.username);
        JsonObject o = valid(null);
        o.addProperty("userId", m.userId);
        o.addProperty("username", m.username);
        o.addProperty("displayName", m.firstName + " " + m.lastName);
        o.addProperty("isMember", m.member);
        o.addProperty("isCaregiver", m.caregiver);
        o.addProperty("beneficiaryId", m.beneficiaryId);
        o.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        o.addProperty("genderShortName", m.gender);
        o.addProperty("city", m.city);
        o.addProperty("age", Period.between(date(m.birthDate), LocalDate.now()).getYears());
        o.addProperty("starsRating", extra == null ? 0 : extra.get("starsRating").getAsFloat());
        o.addProperty("totalRewardPoints", HealthRoutes.points(s, m));
        if (extra != null) for (String k : List.of("healthPlan", "pcp", "medicareBeneficiaryIdentifier")) o.add(k, extra.get(k));
        return Reply.ok(o);
    }

    // ---- forgot data

    /** Username or password-reset mail to the account with that e-mail; the mail goes to records("outbox"). */
    private Reply forgot(Req q, String key, String kind) throws Exception {
        s.auth().client(q);
        String email = text(q.json().getAsJsonObject(), key);
        State.Member m = null;
        for (State.Member x : s.state().members) if (x.email != null && x.email.equalsIgnoreCase(email)) m = x;
        if (m == null) return Reply.ok(valid("No account is registered with the e-mail " + email + "."));
        JsonObject mail = new JsonObject();
        mail.addProperty("to", m.email);
        mail.addProperty("kind", kind);
        mail.addProperty("username", m.username);
        if (kind.equals("passwordReset")) mail.addProperty("resetCode", Long.toHexString(RANDOM.nextLong()));
        s.state().records("outbox").add(mail);
        return Reply.ok(valid(null));
    }

    // ---- registration

    private Reply catalogue(Req q) {
        s.auth().client(q);
        JsonObject o = valid(null);
        o.add("securityQuestions", s.state().records("securityQuestionCatalogue").deepCopy());
        return Reply.ok(o);
    }

    private Reply memberId(Req q) {
        s.auth().client(q);
        JsonObject p = person(q.param("PARAM_MEMBERID"));
        boolean blocked = p != null && flag(p, "blocked"), registered = p != null && (flag(p, "registered") || blocked);
        JsonObject o = valid(p == null ? "The member id was not found in the plan." : blocked ? "This account is blocked; call member services."
                : registered ? "This member id already has an account." : null);
        o.addProperty("isRegistered", registered);
        o.addProperty("isBlocked", blocked);
        return Reply.ok(o);
    }

    private Reply username(Req q) {
        s.auth().client(q);
        String why = usernameProblem(q.param("PARAM_USERNAME"));
        JsonObject o = valid(null);
        o.addProperty("isAvailable", why == null);
        if (why != null) o.addProperty("responseDescription", why);
        return Reply.ok(o);
    }

    private Reply accountInfo(Req q) throws Exception {
        s.auth().client(q);
        JsonObject b = q.json().getAsJsonObject();
        String why = accountProblem(b);
        if (why == null) why = b.has("CaregiverInfo") ? caregiverInfo(b.getAsJsonObject("CaregiverInfo"))
                : b.has("BeneficiaryInfo") ? beneficiaryInfo(b.getAsJsonObject("BeneficiaryInfo")) : "The member details are missing.";
        return Reply.ok(valid(why));
    }

    /** A new account: a member (from the plan roster) or a caregiver of that member; it can log in at once. */
    private Reply createAccount(Req q, boolean caregiver) throws Exception {
        s.auth().client(q);
        JsonObject b = q.json().getAsJsonObject();
        String why = accountProblem(b);
        if (why == null) why = caregiver ? caregiverInfo(b) : beneficiaryInfo(b);
        int[] ids = new int[3];
        String[] answers = new String[3];
        for (int i = 0; i < 3 && why == null; i++) {
            ids[i] = number(text(b, "SecurityQuestionId" + (i + 1)));
            answers[i] = text(b, "SecurityQuestionAnswer" + (i + 1)).trim();
        }
        if (why == null) why = questionsProblem(ids, answers);
        if (why != null) return Reply.ok(valid(why));
        JsonObject p = person(text(b, "MemberId"));
        State.Member m = new State.Member();
        m.userId = s.state().members.stream().mapToInt(x -> x.userId).max().orElse(100) + 1;
        m.username = text(b, "Username");
        m.password = text(b, "Password");
        m.email = text(b, "Email");
        if (caregiver) {
            m.caregiver = true;
            m.memberId = "C" + (10000000 + m.userId);
            m.beneficiaryProtectedId = "cg-" + Integer.toHexString(m.userId * 7919);
            m.firstName = text(b, "CaregiverFirstName");
            m.lastName = text(b, "CaregiverLastName");
            m.zip = text(b, "CaregiverZipCode");
            m.phone = digits(text(b, "CaregiverPhoneNumber"));
            m.birthDate = text(b, "BirthDate");
            link(m.username, text(b, "MemberId"));
        } else {
            m.member = true;
            enroll(m, p);
        }
        m.features.addAll(features(caregiver ? "caregiver" : "member"));
        s.state().members.add(m);
        setAnswers(m.username, ids, answers);
        return Reply.ok(valid(null));
    }

    // ---- security questions of the signed-in user

    private Reply userQuestion(Req q) {
        State.Member m = s.auth().user(q);
        List<JsonObject> mine = answers(m.username);
        if (mine.isEmpty()) return Reply.ok(valid("No security questions are set up for this account."));
        int id = mine.get(RANDOM.nextInt(mine.size())).get("securityQuestionId").getAsInt();
        JsonObject o = valid(null);
        o.addProperty("securityQuestionId", id);
        o.add("securityQuestionText", find("securityQuestionCatalogue", "securityQuestionId", String.valueOf(id)).get("securityQuestionText"));
        return Reply.ok(o);
    }

    private Reply checkAnswer(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        int id = number(text(b, "QuestionId"));
        for (JsonObject a : answers(m.username))
            if (a.get("securityQuestionId").getAsInt() == id) return Reply.ok(valid(a.get("answer").getAsString().equalsIgnoreCase(text(b, "Answer").trim()) ? null : "The answer is not correct."));
        return Reply.ok(valid("That question is not one of yours."));
    }

    private Reply userQuestionIds(Req q) {
        State.Member m = s.auth().user(q);
        List<JsonObject> mine = answers(m.username);
        if (mine.size() < 3) return Reply.ok(valid("No security questions are set up for this account."));
        JsonObject o = valid(null);
        for (int i = 0; i < 3; i++) o.add("securityQuestion" + (i + 1) + "Id", mine.get(i).get("securityQuestionId"));
        return Reply.ok(o);
    }

    private Reply changeQuestions(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        int[] ids = new int[3];
        String[] answers = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = number(text(b, "SecurityQuestion" + (i + 1) + "Id"));
            answers[i] = text(b, "SecurityAnswer" + (i + 1)).trim();
        }
        String why = questionsProblem(ids, answers);
        if (why == null) setAnswers(m.username, ids, answers);
        return Reply.ok(valid(why));
    }

    private Reply changePassword(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String now = text(b, "NewPassword");
        String why = !m.username.equalsIgnoreCase(text(b, "Username")) ? "The username does not match the signed-in account."
                : !m.password.equals(text(b, "CurrentPassword")) ? "The current password is not correct."
                : now.equals(m.password) ? "The new password must differ from the current one."
                : passwordProblem(now, text(b, "PasswordConfirmation"));
        if (why == null) m.password = now;
        return Reply.ok(valid(why));
    }

    // ---- conversions and caregiver links

    private Reply convertIntoCaregiver(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String why = m.caregiver ? "This account is already a caregiver." : caregiverInfo(b);
        if (why == null) {
            m.caregiver = true;
            addFeatures(m, "caregiver");
            link(m.username, text(b, "MemberId"));
        }
        return Reply.ok(valid(why));
    }

    private Reply convertIntoBeneficiary(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        JsonObject p = person(text(b, "MemberId"));
        String why = m.member ? "This account is already a member." : beneficiaryInfo(b);
        if (why == null && (flag(p, "registered") || flag(p, "blocked"))) why = "This member id already has an account.";
        if (why != null) return Reply.ok(valid(why));
        m.member = true;
        enroll(m, p);
        addFeatures(m, "member");
        JsonObject o = valid(null);
        o.addProperty("beneficiaryId", m.beneficiaryId);
        o.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        return Reply.ok(o);
    }

    private Reply myMembers(Req q) {
        State.Member m = s.auth().user(q);
        if (!m.caregiver) return Reply.ok(valid("This account is not a caregiver."));
        JsonArray list = new JsonArray();
        for (JsonObject l : rows("caregiverMembers")) {
            JsonObject p = l.get("caregiver").getAsString().equalsIgnoreCase(m.username) ? person(l.get("memberId").getAsString()) : null;
            if (p == null) continue;
            JsonObject o = new JsonObject();
            for (String k : List.of("memberId", "beneficiaryId", "beneficiaryProtectedId", "firstName", "lastName", "birthDate", "city")) o.add(k, p.get(k));
            o.addProperty("displayName", p.get("firstName").getAsString() + " " + p.get("lastName").getAsString());
            o.add("genderShortName", p.get("gender"));
            list.add(o);
        }
        JsonObject o = valid(null);
        o.add("beneficiaries", list);
        return Reply.ok(o);
    }

    /** PARAM_BEN_ID: the member's protected or plain beneficiary id. */
    private Reply removeMember(Req q) {
        State.Member m = s.auth().user(q);
        String id = q.param("PARAM_BEN_ID");
        JsonArray links = s.state().records("caregiverMembers");
        for (int i = 0; i < links.size(); i++) {
            JsonObject l = links.get(i).getAsJsonObject(), p = person(l.get("memberId").getAsString());
            if (p != null && l.get("caregiver").getAsString().equalsIgnoreCase(m.username)
                    && (id.equals(p.get("beneficiaryProtectedId").getAsString()) || id.equals(p.get("beneficiaryId").getAsString()))) {
                links.remove(i);
                return Reply.ok(valid(null));
            }
        }
        return Reply.ok(valid("That member is not under your care."));
    }

    private Reply addMember(Req q) throws Exception {
        State.Member m = s.auth().user(q);
        JsonObject b = q.json().getAsJsonObject();
        String why = !m.caregiver ? "This account is not a caregiver." : beneficiaryInfo(b);
        if (why == null && linked(m.username, text(b, "MemberId"))) why = "That member is already under your care.";
        if (why == null) link(m.username, text(b, "MemberId"));
        return Reply.ok(valid(why));
    }

    // ---- checks (each gives the reason for refusing, or null)

    /** MemberId, BirthDate, ZipCode and PhoneNumber must match the plan's record. */
    private String beneficiaryInfo(JsonObject b) {
        JsonObject p = person(text(b, "MemberId"));
        if (p == null) return "The member id was not found in the plan.";
        boolean same = date(text(b, "BirthDate")).equals(date(p.get("birthDate").getAsString()))
                && text(b, "ZipCode").trim().equals(p.get("zip").getAsString()) && digits(text(b, "PhoneNumber")).equals(p.get("phone").getAsString());
        if (!same) return "The date of birth, zip code or phone number do not match the plan's records.";
        return "true".equalsIgnoreCase(text(b, "ValidateIfAlreadyRegisterd")) && flag(p, "registered") ? "This member id already has an account." : null;
    }

    private String caregiverInfo(JsonObject b) {
        JsonObject p = person(text(b, "MemberId"));
        if (p == null || flag(p, "blocked")) return "The member id was not found in the plan.";
        if (text(b, "CaregiverFirstName").isBlank() || text(b, "CaregiverLastName").isBlank()) return "The caregiver's first and last names are required.";
        if (!text(b, "CaregiverZipCode").trim().matches("\\d{5}")) return "The zip code must have 5 digits.";
        return digits(text(b, "CaregiverPhoneNumber")).length() == 10 ? null : "The phone number must have 10 digits.";
    }

    private String accountProblem(JsonObject b) {
        String why = usernameProblem(text(b, "Username"));
        String email = text(b, "Email").trim();
        if (why == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) why = "The e-mail address is not valid.";
        for (State.Member x : s.state().members) if (why == null && email.equalsIgnoreCase(x.email)) why = "That e-mail address is already in use.";
        return why != null ? why : passwordProblem(text(b, "Password"), text(b, "PasswordConfirmation"));
    }

    private String usernameProblem(String u) {
        if (!u.matches("[A-Za-z0-9._]{6,20}")) return "The username must have 6 to 20 letters, digits, dots or underscores.";
        return s.state().member(u) != null ? "That username is taken." : null;
    }

    private static String passwordProblem(String p, String confirmation) {
        if (p.length() < 8 || !p.matches(".*[A-Za-z].*") || !p.matches(".*\\d.*")) return "The password needs at least 8 characters with a letter and a digit.";
        return p.equals(confirmation) ? null : "The password and its confirmation differ.";
    }

    private String questionsProblem(int[] ids, String[] answers) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            if (find("securityQuestionCatalogue", "securityQuestionId", String.valueOf(ids[i])) == null || !seen.add(ids[i])) return "Choose three different security questions.";
            if (answers[i].isEmpty()) return "Answer the three security questions.";
        }
        return null;
    }

    // ---- data

    /** The plan's record of a member id: the account's member (registered) or the roster entry, else null. */
    private JsonObject person(String memberId) {
        for (State.Member m : s.state().members) {
            if (m.member && memberId.equalsIgnoreCase(m.memberId)) {
                JsonObject o = StandInServer.GSON.toJsonTree(m).getAsJsonObject();
                o.addProperty("registered", true);
                return o;
            }
        }
        return find("enrollees", "memberId", memberId);
    }

    /** The account becomes the plan's member p, with p's plan product, a health record and clinical information that hold nothing yet (no PCP). */
    private void enroll(State.Member m, JsonObject p) {
        m.memberId = p.get("memberId").getAsString();
        m.beneficiaryId = p.get("beneficiaryId").getAsInt();
        m.beneficiaryProtectedId = p.get("beneficiaryProtectedId").getAsString();
        for (String k : List.of("firstName", "lastName", "birthDate", "phone", "zip", "gender", "city")) {
            try {
                State.Member.class.getField(k).set(m, p.get(k).getAsString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        emptyRecord("healthBeneficiaries", m, "starMeasures", "labSamples", "eobs", "serviceRequests", "benefits", "reimbursements", "referrals",
                "completedActivities", "redeemedRewards");
        emptyRecord("clinicalInfo", m, "chronicConditions", "medications");
        JsonObject plan = new JsonObject();
        plan.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        plan.add("product", p.get("product"));
        s.state().records("plans").add(plan);
    }

    private void emptyRecord(String name, State.Member m, String... lists) {
        JsonObject o = new JsonObject();
        o.addProperty("beneficiaryProtectedId", m.beneficiaryProtectedId);
        for (String k : lists) o.add(k, new JsonArray());
        s.state().records(name).add(o);
    }

    private List<Integer> features(String kind) {
        List<Integer> out = new ArrayList<>();
        find("newAccountFeatures", "kind", kind).getAsJsonArray("features").forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private void addFeatures(State.Member m, String kind) {
        for (int f : features(kind)) if (!m.features.contains(f)) m.features.add(f);
    }

    private boolean linked(String caregiver, String memberId) {
        for (JsonObject l : rows("caregiverMembers"))
            if (l.get("caregiver").getAsString().equalsIgnoreCase(caregiver) && l.get("memberId").getAsString().equalsIgnoreCase(memberId)) return true;
        return false;
    }

    private void link(String caregiver, String memberId) {
        if (linked(caregiver, memberId)) return;
        JsonObject l = new JsonObject();
        l.addProperty("caregiver", caregiver);
        l.addProperty("memberId", memberId);
        s.state().records("caregiverMembers").add(l);
    }

    private List<JsonObject> answers(String username) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows("securityAnswers")) if (a.get("username").getAsString().equalsIgnoreCase(username)) out.add(a);
        return out;
    }

    private void setAnswers(String username, int[] ids, String[] answers) {
        JsonArray all = s.state().records("securityAnswers");
        for (JsonObject a : answers(username)) all.remove(a);
        for (int i = 0; i < 3; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("username", username);
            a.addProperty("securityQuestionId", ids[i]);
            a.addProperty("answer", answers[i]);
            all.add(a);
        }
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.state().records(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first row of a seed array whose field equals the value (ignoring case), else null. */
    private JsonObject find(String name, String field, String value) {
        for (JsonObject o : rows(name)) if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        return null;
    }

    // ---- small helpers

    /** {"isValid": reason == null, "responseDescription": reason}. */
    private static JsonObject valid(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", reason == null);
        if (reason != null) o.addProperty("responseDescription", reason);
        return o;
    }

    /** A body field as text ("" when absent); the key matches ignoring case. */
    private static String text(JsonObject b, String key) {
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue().getAsString();
        return "";
    }

    private static boolean flag(JsonObject o, String key) { return o != null && o.has(key) && o.get(key).getAsBoolean(); }
    private static String digits(String s) { return s.replaceAll("\\D", ""); }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** yyyy-MM-dd (optionally with a time) or MM/dd/yyyy; anything else is a date that matches nothing. */
    private static LocalDate date(String s) {
        try {
            return s.contains("/") ? LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("MM/dd/yyyy")) : LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return LocalDate.MIN;
        }
    }
}
