/*
 * Keeps tele-medicine calls and chat messages in the State tables behind session-guarded routes
 * that register() adds to Routes. create and callCreate add a call row whose first attempt is
 * dialing from the specialist. tokens, pushNotification, missedNotification, endCall and
 * callCharges then move the call's last attempt through ringing, connected, completed, missed or
 * cancelled, and callList and callInfo group those attempts for the lists. For chats, conv and
 * mayChat check that the viewer belongs to the conversation before messages are counted, loaded
 * (which marks the other side's messages read) or sent. push only adds rows to the pushes table
 * for accounts that have a session or a push token, and its result decides the offline and
 * logged-out replies.
 */
package standin.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: tele-medicine calls and all chats.
 *
 * A call (table calls) joins a patient and a "specialist" (a doctor, the super admin, a lab or a pharmacy) under one
 * telemedicineId and one video session id. Each ring is an attempt {from patient|specialist, callType, startTime,
 * status dialing|ringing|connected|completed|missed|cancelled}; a call back from the calls list reuses the id and adds
 * an attempt. The callee fetching the session tokens (or the doctor's videoCallCharges) answers the ring; an attempt
 * nobody answered ends as missed (the caller's timeout, or the caller hanging up).
 *
 * A chat message (table chats) is {kind doctor|lab|pharmacy, patientId, providerId|labId|pharmacyId, opId, message,
 * createdDate, senderLoginId, fromPatient, read}; read turns true when the other side loads it.
 *
 * What the real server would push (table pushes: {pushId, loginId, data, time}) goes to accounts that are logged in
 * somewhere or have a push token; data holds the extras firebase.MyReceiver and the chat screens read.
 */
final class TeleApi {

    static final String PATIENT = "patient";
    static final String SPECIALIST = "specialist";
    static final String LOGGED_OUT = "the push notification cannot be send as the user logged out.";
    static final String API_KEY = "46000001";

    private TeleApi() {
    }

    static void register(Routes r) {
        r.add("POST", "/api/tele-medicine/create", Routes.SESSION, TeleApi::create);
        r.add("POST", "/api/tele-medicine/callCreate", Routes.SESSION, TeleApi::callCreate);
        r.add("GET", "/api/video/tokens/{id}", Routes.SESSION, TeleApi::tokens);
        r.add("POST", "/api/tele-medicine/push-notification/{id}/{type}", Routes.SESSION, TeleApi::pushNotification);
        r.add("GET", "/api/tele-medicine/missed-notification/{id}", Routes.SESSION, TeleApi::missedNotification);
        r.add("GET", "/api/tele-medicine/endVideoCall/{id}", Routes.SESSION, TeleApi::endCall);
        r.add("GET", "/api/tele-medicine/videoCallCharges/{id}", Routes.SESSION, TeleApi::callCharges);
        r.add("POST", "/api/tele-medicine/feedback", Routes.SESSION, TeleApi::feedback);
        r.add("POST", "/api/tele-medicine/check/{id}", Routes.SESSION, TeleApi::check);
        r.add("GET", "/api/tele-medicine/callInfo/{patientId}/{specialistId}/{type}", Routes.SESSION, TeleApi::callInfo);
        r.add("GET", "/api/tele-medicine/missedCalls-new", Routes.SESSION, req -> callList(req, true));
        r.add("GET", "/api/tele-medicine/teleAppointments-new", Routes.SESSION, req -> callList(req, false));
        r.add("GET", "/chat/messagesCount", Routes.SESSION, TeleApi::messagesCount);
        r.add("GET", "/chat/weeklyChat/{from}/{to}", Routes.SESSION, TeleApi::weeklyChat);
        r.add("POST", "/chat", Routes.SESSION, TeleApi::sendChat);
        r.add("GET", "/chat/chatList", Routes.SESSION, TeleApi::chatList);
    }

    // ---- who is who ----

    static boolean isPatientSide(JSONObject acc) throws JSONException {
        String t = acc.getString("userType");
        return t.equals("Patient") || t.equals("Gynec") || t.equals("Patient_Support");
    }

    /** The specialist an account acts as: {type, id}, or null for patients and unknown accounts. */
    static JSONObject specialistOf(State st, JSONObject acc) throws JSONException {
        JSONObject s = new JSONObject();
        switch (acc.getString("userType")) {
            case "Provider":
                s.put("type", "Provider");
                s.put("id", acc.opt("providerId"));
                break;
            case "Provider_Support": {
                JSONObject ps = st.find("providerSupports", "providerSupportId", acc.opt("providerSupportId"));
                if (ps == null || ps.isNull("providerId")) return null;
                s.put("type", "Provider");
                s.put("id", ps.get("providerId"));
                break;
            }
            case "Super Admin User":
                s.put("type", "Super Admin User");
                s.put("id", acc.getString("loginId"));
                break;
            case "Lab":
                s.put("type", "Lab");
                s.put("id", acc.opt("labId"));
                break;
            case "Pharmacy":
                s.put("type", "Pharmacy");
                s.put("id", acc.opt("pharmacyId"));
                break;
            default:
                return null;
        }
        return s.isNull("id") ? null : s;
    }

    /** {name, email, photo (newFileName or null)} of a call's specialist. */
    static JSONObject specialistView(State st, String type, Object id) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("name", JSONObject.NULL);
        v.put("email", JSONObject.NULL);
        v.put("photo", JSONObject.NULL);
        if ("Provider".equals(type)) {
            JSONObject p = st.find("providers", "providerId", id);
            if (p != null) {
                JSONObject emp = p.optJSONObject("employee");
                v.put("name", emp != null && !emp.isNull("listName") ? emp.get("listName") : p.opt("firstName"));
                JSONObject acc = st.find("accounts", "providerId", id);
                v.put("email", emp != null && !emp.isNull("email") ? emp.get("email") : acc == null ? JSONObject.NULL : acc.opt("email"));
                v.put("photo", p.isNull("profilePicture") ? JSONObject.NULL : p.get("profilePicture"));
            }
        } else if ("Super Admin User".equals(type)) {
            JSONObject acc = st.account(String.valueOf(id));
            if (acc != null) {
                v.put("name", acc.optString("name", acc.getString("loginId")));
                v.put("email", acc.opt("email"));
            }
        } else if ("Lab".equals(type)) {
            JSONObject lab = st.find("labs", "labId", id);
            if (lab != null) {
                v.put("name", lab.opt("labName"));
                v.put("email", lab.opt("labEmail"));
            }
        } else if ("Pharmacy".equals(type)) {
            JSONObject ph = st.find("pharmacies", "pharmacyId", id);
            if (ph != null) {
                v.put("name", ph.opt("pharmacyName"));
                v.put("email", ph.opt("pharmacyEmail"));
            }
        }
        return v;
    }

    /** The accounts of one side of a call. */
    static List<JSONObject> accountsOf(State st, JSONObject call, String side) throws JSONException {
        if (PATIENT.equals(side)) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.rows("accounts", "patientId", call.opt("patientId"))) {
                if (!"Patient_Support".equals(a.optString("userType"))) out.add(a);
            }
            return out;
        }
        return specialistAccounts(st, call.getString("specialistType"), call.get("specialistId"));
    }

    static List<JSONObject> specialistAccounts(State st, String type, Object id) throws JSONException {
        switch (type) {
            case "Provider":
                return st.rows("accounts", "providerId", id);
            case "Lab":
                return st.rows("accounts", "labId", id);
            case "Pharmacy":
                return st.rows("accounts", "pharmacyId", id);
            default:
                return st.rows("accounts", "loginId", id);
        }
    }

    /** Sends (records) a push to every account that can get one; false when none can. */
    static boolean push(State st, List<JSONObject> to, JSONObject data) throws JSONException {
        boolean sent = false;
        for (JSONObject acc : to) {
            boolean reachable = !st.sessionsOf(acc).isEmpty()
                    || (acc.has("firebaseRegisterId") && !acc.isNull("firebaseRegisterId"));
            if (!reachable) continue;
            JSONObject p = new JSONObject();
            p.put("loginId", acc.getString("loginId"));
            p.put("data", State.copy(data));
            p.put("time", System.currentTimeMillis());
            st.add("pushes", "pushId", p);
            sent = true;
        }
        return sent;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String str(Object o) {
        return o == null || o == JSONObject.NULL ? null : String.valueOf(o);
    }

    static Object fileOf(State st, Object newFileName) throws JSONException {
        return st.fileRecord(str(newFileName));
    }

    /** The opId for a patient and doctor: their encounter, else the patient's latest. */
    static Object opIdFor(State st, Object patientId, Object providerId) throws JSONException {
        Object latest = JSONObject.NULL;
        for (JSONObject e : st.rows("encounters", "patientId", patientId)) {
            if (providerId != null && State.same(e, "providerId", providerId)) return e.get("opId");
            latest = e.get("opId");
        }
        return latest;
    }

    // ---- calls ----

    static JSONObject callOf(Req req) throws JSONException {
        return req.state.find("calls", "telemedicineId", req.param("id"));
    }

    /** The side the account has in the call, or null when it is not part of it. */
    static String sideIn(State st, JSONObject call, JSONObject acc) throws JSONException {
        if (isPatientSide(acc)) {
            JSONObject p = Profiles.patientOf(st, acc);
            return p != null && State.same(call, "patientId", p.get("patientId")) ? PATIENT : null;
        }
        JSONObject s = specialistOf(st, acc);
        return s != null && s.getString("type").equals(call.getString("specialistType"))
                && State.same(call, "specialistId", s.get("id")) ? SPECIALIST : null;
    }

    static JSONObject lastAttempt(JSONObject call) throws JSONException {
        JSONArray a = call.getJSONArray("attempts");
        return a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
    }

    static boolean open(JSONObject attempt) {
        if (attempt == null) return false;
        String s = attempt.optString("status");
        return s.equals("dialing") || s.equals("ringing") || s.equals("connected");
    }

    static JSONObject newAttempt(JSONObject call, String from, String callType, String status, JSONObject acc) throws JSONException {
        JSONObject a = new JSONObject();
        a.put("from", from);
        a.put("callType", callType);
        a.put("startTime", now());
        a.put("status", status);
        a.put("callerLoginId", acc.getString("loginId"));
        call.getJSONArray("attempts").put(a);
        return a;
    }

    static void answer(JSONObject attempt) throws JSONException {
        attempt.put("status", "connected");
        attempt.put("answeredTime", now());
    }

    static void close(JSONObject attempt, String status, JSONObject by) throws JSONException {
        attempt.put("status", status);
        attempt.put("endTime", now());
        attempt.put("endedBy", by.getString("loginId"));
    }

    static JSONObject newCall(State st, JSONObject acc, JSONObject specialist, JSONObject patient, String callType,
                              Object bookingId, Object opId) throws JSONException {
        JSONObject call = new JSONObject();
        call.put("sessionId", "2_MX4" + API_KEY + "-" + st.hex(12));
        call.put("callType", callType);
        call.put("patientId", patient.get("patientId"));
        call.put("specialistType", specialist.getString("type"));
        call.put("specialistId", specialist.get("id"));
        call.put("bookingId", bookingId == null ? JSONObject.NULL : bookingId);
        call.put("opId", opId == null ? JSONObject.NULL : opId);
        call.put("creationDate", now());
        call.put("createdBy", acc.getString("loginId"));
        call.put("attempts", new JSONArray());
        st.add("calls", "telemedicineId", call);
        newAttempt(call, SPECIALIST, callType, "dialing", acc);
        return call;
    }

    static String bookingStatus(JSONObject b) {
        return b.has("bookingStatus") && !b.isNull("bookingStatus") ? b.optString("bookingStatus") : b.optString("status");
    }

    /** {callType "video"|"audio", patientId, bookingId} from a doctor (SearchPatient) or the super admin. */
    static Object create(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject specialist = specialistOf(st, acc);
        if (specialist == null || !(specialist.getString("type").equals("Provider")
                || specialist.getString("type").equals("Super Admin User"))) {
            return Reply.fail("Only a doctor can start a tele-consultation");
        }
        String callType = Auth.trim(req.field("callType"));
        if (!callType.equals("video") && !callType.equals("audio")) return Reply.fail("Call type must be video or audio");
        String patientId = Auth.trim(req.field("patientId"));
        if (patientId.isEmpty() && req.session.attrs.get("patientId") != null) {
            patientId = String.valueOf(req.session.attrs.get("patientId"));
        }
        if (patientId.isEmpty()) return Reply.fail("Select a patient to call");
        JSONObject patient = st.find("patients", "patientId", patientId);
        if (patient == null) return Reply.fail("No patient with id " + patientId);
        Object providerId = specialist.getString("type").equals("Provider") ? specialist.get("id") : null;
        Object opId;
        String bookingId = Auth.trim(req.field("bookingId"));
        JSONObject booking = bookingId.isEmpty() ? null : st.find("bookings", "bookingId", bookingId);
        if (!bookingId.isEmpty()) {
            if (booking == null) return Reply.fail("No booking with id " + bookingId);
            if (booking.has("patientId") && !State.same(booking, "patientId", patient.get("patientId"))) {
                return Reply.fail("The booking is not for this patient");
            }
            if (providerId != null && booking.has("providerId") && !State.same(booking, "providerId", providerId)) {
                return Reply.fail("The booking is with another doctor");
            }
            String status = bookingStatus(booking);
            if (status.equals("rejected") || status.equals("cancelled") || status.equals("expired") || status.equals("callcompleted")) {
                return Reply.fail("The appointment is " + status);
            }
        } else if (providerId != null && !State.same(patient, "providerId", providerId)) {
            return Reply.fail("Patient has no appointment with you");
        }
        opId = booking != null && booking.has("opId") && !booking.isNull("opId") ? booking.get("opId")
                : opIdFor(st, patient.get("patientId"), providerId);
        JSONObject call = newCall(st, acc, specialist, patient, callType, booking == null ? null : booking.get("bookingId"), opId);
        JSONObject encounter = State.copy(st.find("encounters", "opId", opId));
        if (encounter == null) {
            encounter = new JSONObject();
            encounter.put("opId", opId);
        }
        JSONObject data = new JSONObject();
        data.put("telemedicineId", call.get("telemedicineId"));
        data.put("callType", callType);
        data.put("patientId", patient.get("patientId"));
        data.put("bookingId", call.get("bookingId"));
        data.put("encounter", encounter);
        return Reply.ok("Call created", data);
    }

    /** {labId or pharmacyId, patientId} from LabModule / Prescriptions: a voice call to the patient. */
    static Object callCreate(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject specialist = specialistOf(st, acc);
        if (specialist == null || !(specialist.getString("type").equals("Lab") || specialist.getString("type").equals("Pharmacy"))) {
            return Reply.fail("Only a lab or a pharmacy can call a patient here");
        }
        String own = specialist.getString("type").equals("Lab") ? Auth.trim(req.field("labId")) : Auth.trim(req.field("pharmacyId"));
        if (!own.isEmpty() && !own.equals("null") && !own.equals(String.valueOf(specialist.get("id")))) {
            return Reply.fail("You can only call from your own " + specialist.getString("type").toLowerCase(Locale.ROOT));
        }
        JSONObject patient = st.find("patients", "patientId", Auth.trim(req.field("patientId")));
        if (patient == null) return Reply.fail("No such patient");
        JSONObject call = newCall(st, acc, specialist, patient, "audio", null, opIdFor(st, patient.get("patientId"), null));
        JSONObject data = new JSONObject();
        data.put("telemedicineId", call.get("telemedicineId"));
        data.put("patientId", patient.get("patientId"));
        data.put("callType", "audio");
        return Reply.ok("Call created", data);
    }

    /** The session of a call: the same session id for both sides, a token for the caller's account. */
    static Object tokens(Req req) throws JSONException {
        State st = req.state;
        JSONObject call = callOf(req);
        if (call == null) return Reply.fail("No call with id " + req.param("id"));
        String side = sideIn(st, call, req.account());
        if (side == null) return Reply.fail("You are not part of this call");
        JSONObject last = lastAttempt(call);
        if (open(last) && last.getString("status").equals("connected") && last.getString("from").equals(side)) {
            close(last, "completed", req.account());
        }
        if (!open(last)) {
            newAttempt(call, side, call.getString("callType"), "dialing", req.account());
        } else if (!last.getString("from").equals(side) && !last.getString("status").equals("connected")) {
            answer(last);
        }
        JSONObject o = new JSONObject();
        o.put("success", "true");
        o.put("apiKey", API_KEY);
        o.put("sessionId", call.getString("sessionId"));
        // The token is assembled here from the session id, the caller's loginId and random hex, so
        // nothing outside this class issues or checks it.
        o.put("moderatorSessionToken", "T1==" + call.getString("sessionId") + "-" + req.account().getString("loginId") + "-" + st.hex(8));
        o.put("telemedicineId", call.get("telemedicineId"));
        return o;
    }

    /** Rings the other side: type video|audio. */
    static Object pushNotification(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject call = callOf(req);
        if (call == null) return Reply.fail("No call with id " + req.param("id"));
        String side = sideIn(st, call, acc);
        if (side == null) return Reply.fail("You are not part of this call");
        String callType = "video".equals(req.param("type")) ? "video" : "audio";
        JSONObject last = lastAttempt(call);
        if (open(last) && last.getString("status").equals("connected")) {
            if (!last.getString("from").equals(side)) return Reply.ok("Sent", null);
            close(last, "completed", req.account());
        }
        if (!open(last) || !last.getString("from").equals(side)) {
            last = newAttempt(call, side, callType, "ringing", acc);
        } else {
            last.put("status", "ringing");
            last.put("callType", callType);
        }
        String to = PATIENT.equals(side) ? SPECIALIST : PATIENT;
        JSONObject patient = st.find("patients", "patientId", call.get("patientId"));
        JSONObject data = new JSONObject();
        data.put("TeleMedicineId", String.valueOf(call.get("telemedicineId")));
        data.put("PatientId", String.valueOf(call.get("patientId")));
        data.put("opId", str(call.opt("opId")));
        String calleeName;
        if (PATIENT.equals(side)) {
            data.put("callType", callType.equals("video") ? "Patient" : "Patient Audio");
            data.put("Name", patient == null ? null : patient.optString("firstName"));
            data.put("profilePic", patient == null ? null : str(patient.opt("photo")));
            calleeName = specialistView(st, call.getString("specialistType"), call.get("specialistId")).optString("name", "The doctor");
        } else {
            String type = call.getString("specialistType");
            JSONObject me = specialistView(st, type, call.get("specialistId"));
            String kind = type.equals("Lab") ? "Lab Audio" : type.equals("Pharmacy") ? "Pharmacy Audio"
                    : callType.equals("video") ? "Doctor" : "Doctor Audio";
            data.put("callType", kind);
            data.put("Name", str(me.opt("name")));
            data.put("profilePic", str(me.opt("photo")));
            calleeName = patient == null ? "The patient" : patient.optString("firstName");
        }
        if (!push(st, accountsOf(st, call, to), data)) {
            return Reply.ok(calleeName + " is offline. Please try again later.", null);
        }
        return Reply.ok("Sent", null);
    }

    /** The caller's ring timed out: the attempt is a missed call for the other side. */
    static Object missedNotification(Req req) throws JSONException {
        State st = req.state;
        JSONObject call = callOf(req);
        if (call == null) return Reply.fail("No call with id " + req.param("id"));
        String side = sideIn(st, call, req.account());
        if (side == null) return Reply.fail("You are not part of this call");
        JSONObject last = lastAttempt(call);
        if (last == null) return Reply.fail("No call in progress");
        String status = last.getString("status");
        if (status.equals("connected") || status.equals("completed")) return Reply.ok("Call was answered", null);
        if (status.equals("dialing") || status.equals("ringing")) {
            close(last, "missed", req.account());
            String to = last.getString("from").equals(PATIENT) ? SPECIALIST : PATIENT;
            JSONObject data = new JSONObject();
            data.put("missedCall", "true");
            data.put("TeleMedicineId", String.valueOf(call.get("telemedicineId")));
            data.put("PatientId", String.valueOf(call.get("patientId")));
            data.put("missedCallType", last.getString("callType"));
            push(st, accountsOf(st, call, to), data);
        }
        return Reply.ok("Sent", null);
    }

    static Object endCall(Req req) throws JSONException {
        State st = req.state;
        JSONObject call = callOf(req);
        if (call == null) return Reply.fail("No call with id " + req.param("id"));
        if (sideIn(st, call, req.account()) == null) return Reply.fail("You are not part of this call");
        JSONObject last = lastAttempt(call);
        if (open(last)) {
            String status = last.getString("status");
            close(last, status.equals("connected") ? "completed" : status.equals("ringing") ? "missed" : "cancelled", req.account());
        }
        JSONObject data = new JSONObject();
        data.put("telemedicineId", call.get("telemedicineId"));
        data.put("status", last == null ? JSONObject.NULL : last.get("status"));
        return Reply.ok("Call ended", data);
    }

    /** The doctor's side saw the other side join: the call is connected and its charge recorded. */
    static Object callCharges(Req req) throws JSONException {
        State st = req.state;
        JSONObject call = callOf(req);
        if (call == null) return Reply.fail("No call with id " + req.param("id"));
        if (sideIn(st, call, req.account()) == null) return Reply.fail("You are not part of this call");
        JSONObject last = lastAttempt(call);
        if (last != null && (last.getString("status").equals("dialing") || last.getString("status").equals("ringing"))) {
            answer(last);
        }
        if (!call.has("charges")) {
            JSONObject p = "Provider".equals(call.getString("specialistType"))
                    ? st.find("providers", "providerId", call.get("specialistId")) : null;
            String amount = p == null || p.isNull("videoCharges") ? "0" : p.getString("videoCharges");
            call.put("charges", amount);
        }
        JSONObject data = new JSONObject();
        data.put("telemedicineId", call.get("telemedicineId"));
        data.put("charges", call.get("charges"));
        return Reply.ok("Call connected", data);
    }

    /** {providerRating, providerRatingComments}: for the doctor's most recent answered call. */
    static Object feedback(Req req) throws JSONException {
        State st = req.state;
        JSONObject specialist = specialistOf(st, req.account());
        if (specialist == null) return Reply.fail("Only the doctor's side rates a call");
        JSONObject target = null;
        JSONObject targetCall = null;
        for (JSONObject call : st.rows("calls", "specialistId", specialist.get("id"))) {
            if (!call.getString("specialistType").equals(specialist.getString("type"))) continue;
            JSONArray attempts = call.getJSONArray("attempts");
            for (int i = 0; i < attempts.length(); i++) {
                JSONObject a = attempts.getJSONObject(i);
                if (a.has("answeredTime") && (target == null
                        || a.getString("answeredTime").compareTo(target.getString("answeredTime")) >= 0)) {
                    target = a;
                    targetCall = call;
                }
            }
        }
        if (target == null) return Reply.fail("No answered call to rate");
        JSONObject f = new JSONObject();
        f.put("providerRating", req.json().optDouble("providerRating", 0));
        f.put("providerRatingComments", Auth.orNull(req.field("providerRatingComments")));
        f.put("time", now());
        target.put("feedback", f);
        targetCall.put("feedback", State.copy(f));
        return Reply.ok("Thank you for your feedback", null);
    }

    /** Before a patient calls back from the missed list: the call is theirs and its appointment still stands. */
    static Object check(Req req) throws JSONException {
        State st = req.state;
        JSONObject call = callOf(req);
        if (call == null) return failData("No call with id " + req.param("id"));
        if (sideIn(st, call, req.account()) == null) return failData("You are not part of this call");
        if (!call.isNull("bookingId")) {
            JSONObject b = st.find("bookings", "bookingId", call.get("bookingId"));
            String status = b == null ? "" : bookingStatus(b);
            if (b == null || status.equals("rejected") || status.equals("cancelled") || status.equals("expired")) {
                return failData(b == null ? "The appointment no longer exists" : "The appointment is " + status);
            }
        }
        return Reply.ok("You can call now", "OK");
    }

    static JSONObject failData(String message) throws JSONException {
        JSONObject o = Reply.fail(message);
        o.put("data", message);
        return o;
    }

    /** The calls between the viewer and others that the lists show: doctor or super admin calls. */
    static List<JSONObject> callsOf(State st, JSONObject acc) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (isPatientSide(acc)) {
            JSONObject p = Profiles.patientOf(st, acc);
            if (p == null) return out;
            for (JSONObject c : st.rows("calls", "patientId", p.get("patientId"))) {
                String t = c.getString("specialistType");
                if (t.equals("Provider") || t.equals("Super Admin User")) out.add(c);
            }
            return out;
        }
        JSONObject s = specialistOf(st, acc);
        if (s == null) return out;
        for (JSONObject c : st.rows("calls", "specialistId", s.get("id"))) {
            if (c.getString("specialistType").equals(s.getString("type"))) out.add(c);
        }
        return out;
    }

    static boolean counts(JSONObject attempt, String viewerSide, boolean missedOnly) {
        return !missedOnly || ("missed".equals(attempt.optString("status")) && !viewerSide.equals(attempt.optString("from")));
    }

    /** One row per other party (latest call first): telemedicineVM{...totalCount}, patient and doctor names and photos. */
    static Object callList(Req req, boolean missedOnly) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        String side = isPatientSide(acc) ? PATIENT : SPECIALIST;
        Map<String, JSONObject[]> groups = new LinkedHashMap<>();
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JSONObject call : callsOf(st, acc)) {
            String key = PATIENT.equals(side) ? call.getString("specialistType") + "/" + call.get("specialistId")
                    : String.valueOf(call.get("patientId"));
            JSONArray attempts = call.getJSONArray("attempts");
            for (int i = 0; i < attempts.length(); i++) {
                JSONObject a = attempts.getJSONObject(i);
                if (!counts(a, side, missedOnly)) continue;
                totals.put(key, totals.containsKey(key) ? totals.get(key) + 1 : 1);
                JSONObject[] best = groups.get(key);
                if (best == null || a.getString("startTime").compareTo(best[1].getString("startTime")) >= 0) {
                    groups.put(key, new JSONObject[]{call, a});
                }
            }
        }
        List<JSONObject[]> rows = new ArrayList<>(groups.values());
        Collections.reverse(rows);
        Collections.sort(rows, (x, y) -> y[1].optString("startTime").compareTo(x[1].optString("startTime")));
        JSONArray data = new JSONArray();
        for (JSONObject[] r : rows) {
            JSONObject call = r[0];
            JSONObject a = r[1];
            String key = PATIENT.equals(side) ? call.getString("specialistType") + "/" + call.get("specialistId")
                    : String.valueOf(call.get("patientId"));
            JSONObject sp = specialistView(st, call.getString("specialistType"), call.get("specialistId"));
            JSONObject vm = new JSONObject();
            vm.put("telemedicineId", call.get("telemedicineId"));
            vm.put("totalCount", String.valueOf(totals.get(key)));
            vm.put("specialistName", sp.get("name"));
            vm.put("specialistId", String.valueOf(call.get("specialistId")));
            vm.put("email", sp.get("email"));
            vm.put("callType", a.getString("callType"));
            vm.put("appointmentStartTime", a.getString("startTime"));
            vm.put("status", a.getString("status"));
            JSONObject patient = st.find("patients", "patientId", call.get("patientId"));
            JSONObject row = new JSONObject();
            row.put("telemedicineVM", vm);
            row.put("patientId", call.get("patientId"));
            row.put("firstName", patient == null ? JSONObject.NULL : patient.opt("firstName"));
            row.put("photo", patient == null ? JSONObject.NULL : fileOf(st, patient.opt("photo")));
            row.put("doctorPhoto", fileOf(st, sp.opt("photo")));
            row.put("opId", call.isNull("opId") ? JSONObject.NULL : String.valueOf(call.get("opId")));
            data.put(row);
        }
        return Reply.ok(missedOnly ? "Missed calls" : "Calls", data);
    }

    /** Every attempt (all) or every missed one (missed) between a patient and a specialist, latest first. */
    static Object callInfo(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        String side = isPatientSide(acc) ? PATIENT : SPECIALIST;
        String type = req.param("type");
        if (!type.equals("all") && !type.equals("missed")) return Reply.fail("Type must be all or missed");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject call : callsOf(st, acc)) {
            if (!String.valueOf(call.get("patientId")).equals(req.param("patientId"))
                    || !String.valueOf(call.get("specialistId")).equals(req.param("specialistId"))) continue;
            JSONArray attempts = call.getJSONArray("attempts");
            for (int i = 0; i < attempts.length(); i++) {
                JSONObject a = attempts.getJSONObject(i);
                if (!counts(a, side, type.equals("missed"))) continue;
                JSONObject v = new JSONObject();
                v.put("telemedicineId", call.get("telemedicineId"));
                v.put("appointmentStartTime", a.getString("startTime"));
                v.put("callType", a.getString("callType"));
                v.put("status", a.getString("status"));
                v.put("from", a.getString("from"));
                list.add(0, v);
            }
        }
        Collections.sort(list, (x, y) -> y.optString("appointmentStartTime").compareTo(x.optString("appointmentStartTime")));
        return Reply.ok("Call details", new JSONArray(list));
    }

    // ---- chats ----

    /** A conversation: {kind, key (providerId|labId|pharmacyId), patientId, partnerId}, after checking the viewer is in it. */
    static final class Conv {
        String kind;
        String key;
        Object patientId;
        Object partnerId;
        boolean viewerIsPatient;
    }

    static final String[][] KINDS = {{"doctor", "providerId", "providerId"}, {"lab", "labId", "labId"},
            {"pharmacy", "pharmacyId", "pharmId"}};

    /** From the query: patientId and one of providerId, labId, pharmId; null (and a reason in why[0]) when not allowed. */
    static Conv conv(Req req, String[] why) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        Conv c = new Conv();
        for (String[] k : KINDS) {
            String v = req.query(k[2]);
            if (v != null && !v.trim().isEmpty() && !v.equals("null")) {
                c.kind = k[0];
                c.key = k[1];
                c.partnerId = v.trim();
            }
        }
        c.patientId = req.query("patientId");
        if (c.kind == null || c.patientId == null || c.patientId.equals("null")) {
            why[0] = "patientId and providerId, labId or pharmId are required";
            return null;
        }
        c.viewerIsPatient = isPatientSide(acc);
        if (!mayChat(st, acc, c)) {
            why[0] = "Not your conversation";
            return null;
        }
        return c;
    }

    static boolean mayChat(State st, JSONObject acc, Conv c) throws JSONException {
        if (c.viewerIsPatient) {
            JSONObject p = Profiles.patientOf(st, acc);
            return p != null && String.valueOf(p.get("patientId")).equals(String.valueOf(c.patientId));
        }
        JSONObject s = specialistOf(st, acc);
        if (s == null) return false;
        String want = c.kind.equals("doctor") ? "Provider" : c.kind.equals("lab") ? "Lab" : "Pharmacy";
        return s.getString("type").equals(want) && String.valueOf(s.get("id")).equals(String.valueOf(c.partnerId));
    }

    static List<JSONObject> messages(State st, Conv c) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : st.rows("chats", "patientId", c.patientId)) {
            if (m.getString("kind").equals(c.kind) && State.same(m, c.key, c.partnerId)) out.add(m);
        }
        return out;
    }

    static Object messagesCount(Req req) throws JSONException {
        String[] why = new String[1];
        Conv c = conv(req, why);
        if (c == null) return Reply.fail(why[0]);
        return Reply.ok("Messages count", String.valueOf(messages(req.state, c).size()));
    }

    /** "Enabled" while the patient is still with this doctor; lab and pharmacy chats always are. */
    static String enabled(State st, String kind, Object patientId, Object partnerId) throws JSONException {
        if (!kind.equals("doctor")) return "Enabled";
        JSONObject p = st.find("patients", "patientId", patientId);
        return p != null && State.same(p, "providerId", partnerId) ? "Enabled" : "Disabled";
    }

    /** Messages of the days from..to (dd-MM-yyyy, both included), oldest first; loading them reads them. */
    static Object weeklyChat(Req req) throws JSONException {
        State st = req.state;
        String[] why = new String[1];
        Conv c = conv(req, why);
        JSONArray out = new JSONArray();
        String from = day(req.param("from"));
        String to = day(req.param("to"));
        if (c == null || from == null || to == null) return out;
        JSONObject patient = st.find("patients", "patientId", c.patientId);
        Object patFile = patient == null ? JSONObject.NULL : fileOf(st, patient.opt("photo"));
        String isEnabled = enabled(st, c.kind, c.patientId, c.partnerId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages(st, c)) {
            String d = m.getString("createdDate").substring(0, 10);
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) list.add(m);
        }
        Collections.sort(list, (x, y) -> x.optString("createdDate").equals(y.optString("createdDate"))
                ? Long.compare(x.optLong("chatId"), y.optLong("chatId"))
                : x.optString("createdDate").compareTo(y.optString("createdDate")));
        for (JSONObject m : list) {
            if (m.getBoolean("fromPatient") != c.viewerIsPatient) m.put("read", true);
            JSONObject v = new JSONObject();
            v.put("chatId", m.get("chatId"));
            v.put("message", m.get("message"));
            v.put("createdDate", m.get("createdDate"));
            v.put("isEnabled", isEnabled);
            JSONObject user = new JSONObject();
            user.put("username", m.get("senderLoginId"));
            v.put("user", user);
            v.put("imageFile", senderFile(st, m));
            v.put("patImageFile", patFile);
            out.put(v);
        }
        return out;
    }

    /** dd-MM-yyyy → yyyy-MM-dd, or null. */
    static String day(String ddMMyyyy) {
        SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(in.parse(ddMMyyyy));
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    static Object senderFile(State st, JSONObject m) throws JSONException {
        JSONObject acc = st.account(m.getString("senderLoginId"));
        if (acc == null) return JSONObject.NULL;
        if (m.getBoolean("fromPatient")) {
            JSONObject p = Profiles.patientOf(st, acc);
            return p == null ? JSONObject.NULL : fileOf(st, p.opt("photo"));
        }
        JSONObject s = specialistOf(st, acc);
        return s == null ? JSONObject.NULL : fileOf(st, specialistView(st, s.getString("type"), s.get("id")).opt("photo"));
    }

    /** ?chatRoom={opId}&message= (doctor and patient) or ?patientId=&message=&labId=|pharmId= (lab or pharmacy and patient). */
    static Object sendChat(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        String text = req.query("message");
        if (text == null || text.trim().isEmpty()) return Reply.fail("Enter a message");
        Conv c;
        Object opId = JSONObject.NULL;
        String room = req.query("chatRoom");
        if (room != null) {
            JSONObject enc = st.find("encounters", "opId", room);
            if (enc == null) return Reply.fail("No chat room " + room);
            c = new Conv();
            c.kind = "doctor";
            c.key = "providerId";
            c.patientId = enc.get("patientId");
            c.partnerId = enc.get("providerId");
            c.viewerIsPatient = isPatientSide(acc);
            if (!mayChat(st, acc, c)) return Reply.fail("Not your conversation");
            if (!c.viewerIsPatient && enabled(st, "doctor", c.patientId, c.partnerId).equals("Disabled")) {
                return Reply.fail("Patient has been transferred. Cannot send messages to this patient");
            }
            opId = enc.get("opId");
        } else {
            String[] why = new String[1];
            c = conv(req, why);
            if (c == null) return Reply.fail(why[0]);
            if (c.kind.equals("doctor")) return Reply.fail("Use the chat room to write to a doctor");
        }
        JSONObject patient = st.find("patients", "patientId", c.patientId);
        if (patient == null) return Reply.fail("No such patient");
        JSONObject m = new JSONObject();
        m.put("kind", c.kind);
        m.put("patientId", patient.get("patientId"));
        m.put(c.key, c.kind.equals("doctor") ? c.partnerId : numberOrText(c.partnerId));
        m.put("opId", opId);
        m.put("message", text);
        m.put("createdDate", now());
        m.put("senderLoginId", acc.getString("loginId"));
        m.put("fromPatient", c.viewerIsPatient);
        m.put("read", false);
        st.add("chats", "chatId", m);

        String type = c.kind.equals("doctor") ? "Provider" : c.kind.equals("lab") ? "Lab" : "Pharmacy";
        JSONObject partner = specialistView(st, type, m.get(c.key));
        JSONObject data = new JSONObject();
        List<JSONObject> to;
        if (c.viewerIsPatient) {
            to = specialistAccounts(st, type, m.get(c.key));
            if (c.kind.equals("doctor")) {
                data.put("PatientChatActivity", "PatientChat");
                data.put("opId", str(opId));
                data.put("patientName", patient.optString("firstName"));
                data.put("patientImage", str(patient.opt("photo")));
                data.put("DoctorId", String.valueOf(c.partnerId));
                data.put("PatientId", String.valueOf(patient.get("patientId")));
            } else {
                data.put("ChatActivity", c.kind.equals("lab") ? "PatientLabChat" : "PatientPharmacyChat");
                data.put("patId", String.valueOf(patient.get("patientId")));
                data.put("patName", patient.optString("firstName"));
            }
        } else {
            to = new ArrayList<>();
            for (JSONObject a : st.rows("accounts", "patientId", patient.get("patientId"))) to.add(a);
            data.put("PatientId", String.valueOf(patient.get("patientId")));
            if (c.kind.equals("doctor")) {
                data.put("PatientChatActivity", "DoctorChat");
                data.put("opId", str(opId));
                data.put("doctorName", str(partner.opt("name")));
                data.put("doctorImage", str(partner.opt("photo")));
                data.put("DoctorId", String.valueOf(c.partnerId));
            } else {
                data.put("PatientChatActivity", c.kind.equals("lab") ? "LabChat" : "PharmacyChat");
                data.put("PHARMACY_LAB_NAME", str(partner.opt("name")));
                data.put("PharmacyLabId", String.valueOf(m.get(c.key)));
                data.put("type", c.kind.equals("lab") ? "Lab" : "Pharmacy");
            }
        }
        data.put("message", text);
        JSONObject reply = Reply.ok("Message sent", State.copy(m));
        if (!push(st, to, data)) {
            reply.put("success", "false");
            reply.put("message", LOGGED_OUT);
            reply.put("errorMessage", LOGGED_OUT);
        }
        return reply;
    }

    static Object numberOrText(Object id) {
        try {
            return Long.valueOf(String.valueOf(id));
        } catch (NumberFormatException e) {
            return id;
        }
    }

    /**
     * The viewer's conversations, latest first, in one array per kind: [doctor, lab, pharmacy] for a patient, lab or
     * pharmacy; a doctor has only doctor chats: [doctor] ([] when there are none).
     */
    static Object chatList(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        boolean viewerIsPatient = isPatientSide(acc);
        JSONObject me = viewerIsPatient ? Profiles.patientOf(st, acc) : specialistOf(st, acc);
        JSONArray out = new JSONArray();
        for (String[] k : KINDS) {
            Map<String, List<JSONObject>> convs = new LinkedHashMap<>();
            if (me != null) {
                for (JSONObject m : st.rows("chats", "kind", k[0])) {
                    boolean mine = viewerIsPatient ? State.same(m, "patientId", me.get("patientId"))
                            : specialistKind(me.getString("type")).equals(k[0]) && State.same(m, k[1], me.get("id"));
                    if (!mine) continue;
                    String key = m.get("patientId") + "/" + m.get(k[1]);
                    if (!convs.containsKey(key)) convs.put(key, new ArrayList<JSONObject>());
                    convs.get(key).add(m);
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (List<JSONObject> msgs : convs.values()) rows.add(chatSummary(st, k, msgs, viewerIsPatient));
            Collections.sort(rows, (x, y) -> y.optString("createdDate").compareTo(x.optString("createdDate")));
            out.put(new JSONArray(rows));
        }
        if ("Provider".equals(acc.optString("userType")) || "Provider_Support".equals(acc.optString("userType"))) {
            JSONArray doctor = out.getJSONArray(0);
            return doctor.length() == 0 ? new JSONArray() : new JSONArray().put(doctor);
        }
        return out;
    }

    static String specialistKind(String type) {
        return type.equals("Provider") ? "doctor" : type.equals("Lab") ? "lab" : type.equals("Pharmacy") ? "pharmacy" : "";
    }

    static JSONObject chatSummary(State st, String[] kind, List<JSONObject> msgs, boolean viewerIsPatient) throws JSONException {
        JSONObject last = msgs.get(0);
        int unread = 0;
        for (JSONObject m : msgs) {
            String d = m.getString("createdDate");
            if (d.compareTo(last.getString("createdDate")) > 0
                    || (d.equals(last.getString("createdDate")) && m.optLong("chatId") > last.optLong("chatId"))) {
                last = m;
            }
            if (m.getBoolean("fromPatient") != viewerIsPatient && !m.optBoolean("read")) unread++;
        }
        Object partnerId = last.get(kind[1]);
        JSONObject patient = st.find("patients", "patientId", last.get("patientId"));
        JSONObject v = new JSONObject();
        v.put("id", last.get("chatId"));
        v.put("patientId", last.get("patientId"));
        v.put(kind[1], partnerId);
        String type = kind[0].equals("doctor") ? "Provider" : kind[0].equals("lab") ? "Lab" : "Pharmacy";
        Object partnerName = specialistView(st, type, partnerId).opt("name");
        if (kind[0].equals("lab")) v.put("labName", partnerName);
        else if (kind[0].equals("pharmacy")) v.put("pharmacyName", partnerName);
        else v.put("providerName", partnerName);
        v.put("patientName", patient == null ? JSONObject.NULL : patient.opt("firstName"));
        Object opId = last.isNull("opId") ? opIdFor(st, last.get("patientId"), kind[0].equals("doctor") ? partnerId : null) : last.get("opId");
        v.put("chatRoom", String.valueOf(opId));
        v.put("message", last.get("message"));
        v.put("totalMessagesCount", String.valueOf(unread));
        v.put("createdDate", last.get("createdDate"));
        v.put("isEnabled", enabled(st, kind[0], last.get("patientId"), partnerId));
        v.put("patImageFile", patient == null ? JSONObject.NULL : fileOf(st, patient.opt("photo")));
        return v;
    }
}
