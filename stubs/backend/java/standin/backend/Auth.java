package standin.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Backend stand-in: accounts, sessions, one-time codes, passwords and sign-up. */
final class Auth {

    static final String ACTIVE = "Active";
    static final String PENDING = "Pending";
    static final String PENDING_MESSAGE = "Pending Mobile Verification";

    private Auth() {
    }

    static void register(Routes r) {
        r.add("POST", "/appLogin", Routes.PUBLIC, Auth::login);
        r.add(Routes.ANY, "/appLogout", Routes.PUBLIC, Auth::logout);
        r.add("POST", "/api/sendOtp", Routes.PUBLIC, Auth::sendOtp);
        r.add(Routes.ANY, "/api/activateSMS/{otp}", Routes.PUBLIC, Auth::activate);
        r.add("POST", "/api/resendSMS", Routes.PUBLIC, Auth::resend);
        r.add("POST", "/api/changePassword", Routes.SESSION, Auth::changePassword);
        r.add("POST", "/api/validate", Routes.SESSION, Auth::validate);
        r.add("POST", "/api/forgot", Routes.PUBLIC, Auth::forgot);
        r.add("POST", "/loginCheck", Routes.PUBLIC, Auth::loginCheck);
        r.add("POST", "/loginValid", Routes.PUBLIC, Auth::loginValid);
        r.add("POST", "/api/patient/create", Routes.PUBLIC, Auth::createPatient);
        r.add("POST", "/api/provider/create", Routes.PUBLIC, Auth::createProvider);
        r.add("POST", "/api/patient/support/create", Routes.PUBLIC, Auth::createSupport);
        r.add("POST", "/api/patient/patientSupportCreate", Routes.SESSION, PatientApi::addMember);
    }

    // ---- login / logout ----

    static Object login(Req req) throws JSONException {
        State st = req.state;
        String loginId = trim(req.field("loginId"));
        String password = req.field("password");
        String otp = trim(req.field("otp"));
        JSONObject acc = st.account(loginId);
        if (acc == null) return loginFail("Mobile number is not registered", "");
        boolean byOtp = !otp.isEmpty();
        boolean good = byOtp
                ? st.checkCode(acc.getString("loginId"), "login", otp, false)
                : password != null && !acc.isNull("password") && acc.getString("password").equals(password);
        if (!good) return loginFail(byOtp ? "Invalid or expired OTP" : "Invalid password", "");
        if (PENDING.equals(acc.optString("status"))) {
            st.issueCode(acc.getString("loginId"), acc.getString("loginId"), "activate");
            return loginFail(PENDING_MESSAGE, acc.getString("userType"));
        }
        if (!ACTIVE.equals(acc.optString("status"))) return loginFail("Account is " + acc.optString("status"), "");
        if (byOtp) st.keepCode("login", otp);
        String token = req.field("firebaseRegisterId");
        if (token != null && !token.isEmpty() && !"null".equals(token)) acc.put("firebaseRegisterId", token);
        State.Session s = st.newSession(acc);
        JSONObject o = new JSONObject();
        o.put("success", "true");
        o.put("message", "Login successful");
        o.put("userType", acc.getString("userType"));
        o.put("isLink", String.valueOf(isLinked(st, acc)));
        return Reply.json(200, o).header("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
    }

    /** Login reads userType and isLink before it looks at success, so failures carry them too. */
    private static JSONObject loginFail(String message, String userType) throws JSONException {
        JSONObject o = Reply.fail(message);
        o.put("userType", userType);
        o.put("isLink", "false");
        return o;
    }

    /** Whether the account is tied to what it works under: a patient to a doctor, a doctor to a hospital, … */
    static boolean isLinked(State st, JSONObject acc) throws JSONException {
        JSONObject patient = Profiles.patientOf(st, acc);
        switch (acc.getString("userType")) {
            case "Patient":
            case "Gynec":
            case "Patient_Support":
                return patient != null && !patient.isNull("providerId");
            case "Provider": {
                JSONObject p = st.find("providers", "providerId", acc.opt("providerId"));
                return p != null && p.optJSONArray("hospitalIds") != null && p.getJSONArray("hospitalIds").length() > 0;
            }
            case "Provider_Support": {
                JSONObject s = st.find("providerSupports", "providerSupportId", acc.opt("providerSupportId"));
                return s != null && !s.isNull("providerId");
            }
            default:
                return false;
        }
    }

    static Object logout(Req req) throws JSONException {
        if (req.session == null) return Reply.ok("No active session", null);
        JSONObject acc = req.session.account;
        String token = req.field("firebaseRegisterId");
        if (token == null || token.equals(acc.optString("firebaseRegisterId"))) acc.remove("firebaseRegisterId");
        req.state.endSession(req.session.id);
        return Reply.ok("Logged out", null);
    }

    // ---- codes ----

    static Object sendOtp(Req req) throws JSONException {
        JSONObject acc = req.state.account(req.field("loginId"));
        if (acc == null) return Reply.fail("Mobile number is not registered");
        if (PENDING.equals(acc.optString("status"))) return Reply.fail(PENDING_MESSAGE);
        String id = acc.getString("loginId");
        req.state.issueCode(id, id, "login");
        return Reply.ok("OTP sent to " + id, id);
    }

    static Object activate(Req req) throws JSONException {
        String code = trim(req.param("otp"));
        String loginId = req.state.codeOwner("activate", code);
        JSONObject acc = req.state.account(loginId);
        if (acc == null) return Reply.fail("Invalid or expired verification code");
        req.state.dropCode("activate", code);
        acc.put("status", ACTIVE);
        markActive(req.state, acc);
        return Reply.ok("Mobile number verified. Please log in.", null);
    }

    /** "email" holds the mobile number or the e-mail address of a pending registration. */
    static Object resend(Req req) throws JSONException {
        String key = trim(req.field("email"));
        if (key.isEmpty()) key = trim(req.field("mobile"));
        if (key.isEmpty()) return Reply.fail("Enter your registered mobile number or e-mail");
        JSONObject acc = req.state.account(key);
        if (acc == null) acc = req.state.find("accounts", "email", key);
        if (acc == null) return Reply.fail("No registration found for " + key);
        if (!PENDING.equals(acc.optString("status"))) return Reply.fail("Mobile number is already verified");
        String id = acc.getString("loginId");
        req.state.issueCode(id, id, "activate");
        return Reply.ok("Verification code sent", id);
    }

    // ---- passwords ----

    static Object changePassword(Req req) throws JSONException {
        String id = req.account().getString("loginId");
        req.session.attrs.remove("passwordCodeOk");
        req.state.issueCode(id, id, "password");
        return Reply.ok("OTP sent to " + id, id);
    }

    /** ?otp= checks the code sent by /api/changePassword; ?pwd= (after a good code) sets the password. */
    static Object validate(Req req) throws JSONException {
        JSONObject acc = req.account();
        String otp = req.query("otp");
        if (otp != null) {
            if (!req.state.checkCode(acc.getString("loginId"), "password", otp, true)) return Reply.fail("Invalid or expired OTP");
            req.session.attrs.put("passwordCodeOk", Boolean.TRUE);
            return Reply.ok("OTP verified", null);
        }
        String pwd = trim(req.json().optString("password", ""));
        if (pwd.isEmpty() && req.query("pwd") != null) pwd = req.query("pwd");
        if (req.session.attrs.get("passwordCodeOk") == null) return Reply.fail("Verify the OTP first");
        if (pwd.isEmpty()) return Reply.fail("Password is required");
        acc.put("password", pwd);
        req.session.attrs.remove("passwordCodeOk");
        return Reply.ok("Password changed", null);
    }

    /** {loginId} texts a code; {loginId, otp, password} sets the new password. */
    static Object forgot(Req req) throws JSONException {
        JSONObject acc = req.state.account(req.field("loginId"));
        if (acc == null) acc = req.state.account(req.field("mobile"));
        if (acc == null) return Reply.fail("Mobile number is not registered");
        String id = acc.getString("loginId");
        String otp = trim(req.field("otp"));
        if (otp.isEmpty()) {
            req.state.issueCode(id, id, "forgot");
            return Reply.ok("OTP sent to " + id, id);
        }
        String pwd = trim(req.field("password"));
        if (pwd.isEmpty()) return Reply.fail("Password is required");
        if (!req.state.checkCode(id, "forgot", otp, true)) return Reply.fail("Invalid or expired OTP");
        acc.put("password", pwd);
        return Reply.ok("Password changed. Please log in.", id);
    }

    /** success "true" when the account is logged in somewhere now. */
    static Object loginCheck(Req req) throws JSONException {
        JSONObject acc = req.state.account(req.field("loginId"));
        if (acc == null) return Reply.fail("Mobile number is not registered");
        int n = req.state.sessionsOf(acc).size();
        if (n == 0) return Reply.fail("Not logged in");
        return Reply.ok("Logged in on " + n + " device(s)", n);
    }

    static Object loginValid(Req req) throws JSONException {
        JSONObject acc = req.state.account(req.field("loginId"));
        if (acc == null) return Reply.fail("Mobile number is not registered");
        if (PENDING.equals(acc.optString("status"))) return Reply.fail(PENDING_MESSAGE);
        JSONObject data = new JSONObject();
        data.put("loginId", acc.getString("loginId"));
        data.put("userType", acc.getString("userType"));
        return Reply.ok("Registered", data);
    }

    // ---- sign-up: every new account waits for the code sent to its mobile ----

    static Object createPatient(Req req) throws JSONException {
        State st = req.state;
        String name = trim(req.field("firstName"));
        String mobile = trim(req.field("mobileNumber"));
        String email = trim(req.field("emailId"));
        String password = trim(req.field("password"));
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("Name is required");
        checkNewLogin(st, mobile, email, errors);
        if (password.isEmpty()) errors.add("Password is required");
        String key = trim(req.field("registerKey"));
        JSONObject doctor = key.isEmpty() ? null : st.find("providers", "registerKey", key);
        JSONObject hospital = key.isEmpty() ? null : st.find("hospitals", "registerKey", key);
        if (!key.isEmpty() && doctor == null && hospital == null) errors.add("Invalid register key");
        if (!errors.isEmpty()) return failAll(errors);

        boolean gynec = "Gynec".equalsIgnoreCase(trim(req.field("patientType")));
        JSONObject p = new JSONObject();
        p.put("firstName", name);
        p.put("mobileNumber", mobile);
        p.put("emailId", email);
        p.put("emergencyContactNumber", orNull(req.field("emergencyContactNumber")));
        p.put("husbandOrMother", orNull(req.field("husbandOrMother")));
        p.put("dueDate", orNull(req.field("dueDate")));
        p.put("firstDateOfLastPeriod", orNull(req.field("firstDateOfLastPeriod")));
        p.put("registerKey", key.isEmpty() ? JSONObject.NULL : key);
        JSONObject type = new JSONObject();
        type.put("typeId", gynec ? "3" : "1");
        type.put("typeName", gynec ? "Gynec" : "Pregnant");
        p.put("patientType", type);
        p.put("latitude", parseDouble(req.field("latitude")));
        p.put("longitude", parseDouble(req.field("longitude")));
        Object hospitalId = hospital != null ? hospital.get("hospitalId") : JSONObject.NULL;
        if (doctor != null) {
            p.put("providerId", doctor.get("providerId"));
            JSONArray hs = doctor.optJSONArray("hospitalIds");
            if (hs != null && hs.length() > 0) hospitalId = hs.get(0);
        } else {
            p.put("providerId", JSONObject.NULL);
        }
        p.put("hospitalId", hospitalId);
        p.put("photo", JSONObject.NULL);
        p.put("status", PENDING);
        st.add("patients", "patientId", p);
        if (doctor != null) {
            JSONObject enc = new JSONObject();
            enc.put("patientId", p.get("patientId"));
            enc.put("providerId", doctor.get("providerId"));
            enc.put("hospitalId", hospitalId);
            enc.put("creationDate", today());
            st.add("encounters", "opId", enc);
        }
        JSONObject acc = newAccount(st, mobile, password, gynec ? "Gynec" : "Patient", email);
        acc.put("patientId", p.get("patientId"));
        return created(st, acc, "patientId", p.get("patientId"));
    }

    static Object createProvider(Req req) throws JSONException {
        State st = req.state;
        String name = trim(req.field("firstName"));
        if (name.isEmpty()) name = trim(req.field("listName"));
        String mobile = trim(req.field("mobile"));
        String email = trim(req.field("email"));
        String password = trim(req.field("password"));
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("Name is required");
        checkNewLogin(st, mobile, email, errors);
        if (password.isEmpty()) errors.add("Password is required");
        String key = trim(req.field("registerKey"));
        JSONObject hospital = key.isEmpty() ? null : st.find("hospitals", "registerKey", key);
        if (!key.isEmpty() && hospital == null) errors.add("Invalid hospital register key");
        String speciality = trim(req.field("specialityId"));
        if (!speciality.isEmpty() && st.find("specialities", "specialityId", speciality) == null) errors.add("Unknown speciality");
        if (!errors.isEmpty()) return failAll(errors);

        JSONObject p = new JSONObject();
        p.put("firstName", name);
        JSONObject employee = new JSONObject();
        employee.put("listName", name);
        employee.put("mobile", mobile);
        employee.put("email", email);
        p.put("employee", employee);
        p.put("specialityId", speciality.isEmpty() ? JSONObject.NULL : Long.valueOf(speciality));
        for (String k : new String[]{"qualification", "experience", "detailedProfile", "websiteUrl", "videoCharges",
                "reviewCharges", "followUpCharges", "appointmentMorningStartTime", "appointmentMorningEndTime",
                "appointmentEveningStartTime", "appointmentEveningEndTime"}) {
            p.put(k, orNull(req.field(k)));
        }
        p.put("profilePicture", JSONObject.NULL);
        p.put("hospitalIds", hospital == null ? new JSONArray() : new JSONArray().put(hospital.get("hospitalId")));
        p.put("status", PENDING);
        st.add("providers", "providerId", p);
        p.put("registerKey", "DRK" + (1000 + p.getLong("providerId")) + st.hex(1));
        JSONObject acc = newAccount(st, mobile, password, "Provider", email);
        acc.put("providerId", p.get("providerId"));
        return created(st, acc, "providerId", p.get("providerId"));
    }

    /** Public sign-up (/api/patient/support/create) or a logged-in patient adding a support person. */
    static Object createSupport(Req req) throws JSONException {
        State st = req.state;
        String name = trim(req.field("supportName"));
        String mobile = trim(req.field("supportMobile"));
        String email = trim(req.field("supportEmail"));
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("Name is required");
        checkNewLogin(st, mobile, email, errors);
        JSONObject patient = req.session == null ? null : Profiles.patientOf(st, req.account());
        if (req.session != null && patient == null) errors.add("Only a patient can add a support person");
        String patientMobile = trim(req.field("patientMobile"));
        if (patient == null && !patientMobile.isEmpty()) {
            patient = st.find("patients", "mobileNumber", patientMobile);
            if (patient == null) errors.add("No patient with mobile " + patientMobile);
        }
        if (!errors.isEmpty()) return failAll(errors);

        JSONObject s = new JSONObject();
        s.put("name", name);
        s.put("mobile", mobile);
        s.put("email", email);
        s.put("patientId", patient == null ? JSONObject.NULL : patient.get("patientId"));
        st.add("patientSupports", "patientSupportId", s);
        String password = trim(req.field("password"));
        JSONObject acc = newAccount(st, mobile, password.isEmpty() ? null : password, "Patient_Support", email);
        acc.put("patientSupportId", s.get("patientSupportId"));
        return created(st, acc, "patientSupportId", s.get("patientSupportId"));
    }

    private static void checkNewLogin(State st, String mobile, String email, List<String> errors) throws JSONException {
        if (!mobile.matches("\\d{10}")) errors.add("Enter a valid 10 digit mobile number");
        else if (st.account(mobile) != null) errors.add("Mobile number is already registered");
        if (!email.isEmpty() && st.find("accounts", "email", email) != null) errors.add("E-mail is already registered");
    }

    private static JSONObject newAccount(State st, String mobile, String password, String type, String email) throws JSONException {
        JSONObject acc = new JSONObject();
        acc.put("loginId", mobile);
        acc.put("password", password == null ? JSONObject.NULL : password);
        acc.put("userType", type);
        acc.put("status", PENDING);
        acc.put("email", email);
        st.add("accounts", null, acc);
        return acc;
    }

    private static JSONObject created(State st, JSONObject acc, String idKey, Object id) throws JSONException {
        String mobile = acc.getString("loginId");
        st.issueCode(mobile, mobile, "activate");
        JSONObject data = new JSONObject();
        data.put(idKey, id);
        data.put("mobile", mobile);
        data.put("userType", acc.getString("userType"));
        return Reply.ok("Registered. A verification code was sent to " + mobile, data);
    }

    /** The role row of an activated account becomes active too. */
    private static void markActive(State st, JSONObject acc) throws JSONException {
        String[][] links = {{"patientId", "patients"}, {"providerId", "providers"}};
        for (String[] l : links) {
            JSONObject row = acc.isNull(l[0]) ? null : st.find(l[1], l[0], acc.opt(l[0]));
            if (row != null && row.has("status")) row.put("status", ACTIVE);
        }
    }

    static JSONObject failAll(List<String> errors) throws JSONException {
        JSONObject o = Reply.fail(errors.get(0));
        o.put("errors", new JSONArray(errors).toString());
        return o;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static Object orNull(String s) {
        return s == null || s.trim().isEmpty() ? JSONObject.NULL : s.trim();
    }

    private static Object parseDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return JSONObject.NULL;
        }
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
    }
}
