package standin.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: the doctor's side: patients, appointments of both sides (slots, charges, booking, lists by
 * status, cancel, accept, reject, reschedule, call completed), the calendar (available and unavailable dates),
 * the notification inbox, bulk messages, PRO, patient link requests, referrals and the doctor's profile sections.
 */
final class DoctorApi {

    static final String ISO = "yyyy-MM-dd";
    static final String APP = "dd-MM-yyyy";
    static final String STAMP = "dd-MM-yyyy HH:mm";
    static final int SLOT_MINUTES = 15;
    static final String BOOKED = "Appointment Booking Successfully done.";
    static final String NO_BALANCE = "No balance";

    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(:\\d{2})?");
    private static final String[] GROUPS = {"active", "rejected", "cancelled", "expired", "callcompleted"};

    private DoctorApi() {
    }

    static void register(Routes r) {
        r.add("GET", "/api/provider/patients/pageList", Routes.SESSION, DoctorApi::patientsPage);
        r.add("GET", "/api/provider/patient/{patientId}", Routes.SESSION, DoctorApi::patientCard);

        r.add("GET", "/api/patient/serviceCharges/{providerId}", Routes.SESSION, DoctorApi::serviceCharges);
        r.add("GET", "/api/provider/getPackage/{providerId}", Routes.SESSION, DoctorApi::packageStatus);
        r.add("POST", "/api/tele-medicine/getTimeSlots", Routes.SESSION, DoctorApi::timeSlots);
        r.add("POST", "/api/tele-medicine/book", Routes.SESSION, DoctorApi::book);
        r.add("POST", "/api/tele-medicine/bookings", Routes.SESSION, DoctorApi::bookings);
        r.add("POST", "/api/tele-medicine/cancel/{bookingId}", Routes.SESSION, DoctorApi::cancel);
        r.add("POST", "/api/tele-medicine/accept/{bookingId}", Routes.SESSION, req -> decide(req, "accepted"));
        r.add("POST", "/api/tele-medicine/reject/{bookingId}", Routes.SESSION, req -> decide(req, "rejected"));
        r.add("POST", "/api/tele-medicine/reschedule", Routes.SESSION, DoctorApi::reschedule);
        r.add("GET", "/api/tele-medicine/callCompleted/{bookingId}", Routes.SESSION, DoctorApi::callCompleted);

        r.add("GET", "/api/provider/doctorProfile", Routes.SESSION, DoctorApi::calendar);
        r.add("POST", "/api/provider/doctorAvailableValidations", Routes.SESSION, DoctorApi::checkCalendar);
        r.add("POST", "/api/provider/doctorUnAvailableNotifications", Routes.SESSION, DoctorApi::cancelForCalendar);
        r.add("POST", "/api/provider/doctorAvailableEdit", Routes.SESSION, DoctorApi::saveAvailable);
        r.add("POST", "/api/provider/doctorUnAvailableEdit", Routes.SESSION, DoctorApi::saveUnavailable);

        r.add("GET", "/api/provider/notifList", Routes.SESSION, DoctorApi::inbox);
        r.add("POST", "/api/provider/bulksms", Routes.SESSION, DoctorApi::bulkMessage);
        r.add("GET", "/getProAmount", Routes.SESSION, DoctorApi::proAmount);
        r.add("GET", "/api/provider/requests", Routes.SESSION, DoctorApi::linkRequests);
        r.add("POST", "/api/provider/request/{requestId}/{action}", Routes.SESSION, DoctorApi::answerLinkRequest);
        r.add("POST", "/api/provider/saveReferral", Routes.SESSION, DoctorApi::saveReferral);
        r.add("POST", "/api/providerSupport/saveReferral", Routes.SESSION, DoctorApi::saveReferral);
        r.add("GET", "/api/provider/getReferralStatus", Routes.SESSION, DoctorApi::referrals);

        r.add("POST", "/api/provider/personal", Routes.SESSION, DoctorApi::savePersonal);
        r.add("POST", "/api/provider/academics", Routes.SESSION, DoctorApi::saveAcademics);
        r.add("POST", "/api/provider/professional", Routes.SESSION, DoctorApi::saveProfessional);
        r.add("POST", "/api/provider/upload", Routes.SESSION, DoctorApi::uploadPhoto);
        r.add("GET", "/api/provider/profileImages/{providerId}", Routes.SESSION, DoctorApi::profileImages);
        r.add("POST", "/api/provider/profileImagesUpload", Routes.SESSION, DoctorApi::uploadProfileImages);
    }

    // ---- who asks ----

    /** The doctor an account works for: its own record, or for Provider_Support the assisted doctor. */
    static JSONObject providerFor(State st, JSONObject acc) throws JSONException {
        if (acc == null) return null;
        if (acc.has("providerId")) return st.find("providers", "providerId", acc.opt("providerId"));
        if (acc.has("providerSupportId")) {
            JSONObject s = st.find("providerSupports", "providerSupportId", acc.opt("providerSupportId"));
            return s == null ? null : st.find("providers", "providerId", s.opt("providerId"));
        }
        return null;
    }

    static boolean isAdmin(JSONObject acc) {
        return "Super Admin User".equals(acc.optString("userType"));
    }

    static JSONObject failData(String message) throws JSONException {
        JSONObject o = Reply.fail(message);
        o.put("data", message);
        return o;
    }

    // ---- patients of a doctor ----

    static Object patientsPage(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("Only a doctor or an assistant can list patients");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : st.rows("patients", "providerId", doc.opt("providerId"))) {
            rows.add(patientItem(st, p, doc.opt("providerId")));
        }
        return Reply.page(rows, req);
    }

    /** A patient with status{status} and appointments[{encounter}] of this doctor only, newest first. */
    static JSONObject patientItem(State st, JSONObject p, Object providerId) throws JSONException {
        JSONObject v = Profiles.patientView(st, p);
        JSONObject status = new JSONObject();
        status.put("status", p.optString("status"));
        v.put("status", status);
        JSONArray appointments = new JSONArray();
        List<JSONObject> encs = st.rows("encounters", "patientId", p.opt("patientId"));
        for (int i = encs.size() - 1; i >= 0; i--) {
            if (!State.same(encs.get(i), "providerId", providerId)) continue;
            JSONObject a = new JSONObject();
            a.put("encounter", State.copy(encs.get(i)));
            appointments.put(a);
        }
        v.put("appointments", appointments);
        return v;
    }

    /** One patient's card; modifiedDate carries the next active appointment. */
    static Object patientCard(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject p = st.find("patients", "patientId", req.param("patientId"));
        if (p == null) return Reply.fail("No such patient");
        JSONObject doc = providerFor(st, acc);
        Object providerId = doc == null ? null : doc.opt("providerId");
        if (!isAdmin(acc)) {
            if (doc == null) return Reply.fail("Only a doctor or an assistant can see a patient");
            boolean booked = false;
            for (JSONObject b : st.rows("bookings", "patientId", p.opt("patientId"))) {
                if (State.same(b, "providerId", providerId)) booked = true;
            }
            if (!State.same(p, "providerId", providerId) && !booked) return Reply.fail("This patient is not linked to you");
        }
        expire(st);
        JSONObject v = Profiles.patientView(st, p);
        if (!v.has("address")) v.put("address", JSONObject.NULL);
        Date next = null;
        Date now = new Date();
        for (JSONObject b : st.rows("bookings", "patientId", p.opt("patientId"))) {
            Date s = start(b);
            if (!"active".equals(b.optString("status")) || s == null || s.before(now)) continue;
            if (providerId != null && !State.same(b, "providerId", providerId)) continue;
            if (next == null || s.before(next)) next = s;
        }
        v.put("modifiedDate", next == null ? JSONObject.NULL : format(next, STAMP));
        // the patient last viewed is the one a tele-call created without a patientId is for (TeleApi.create)
        req.session.attrs.put("patientId", p.get("patientId"));
        return Reply.ok("Patient profile", v);
    }

    // ---- dates and times ----

    static Date parse(String s, String pattern) {
        if (s == null) return null;
        String t = s.trim();
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(t, pos);
        return d == null || pos.getIndex() != t.length() ? null : d;
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    static String today() {
        return format(new Date(), ISO);
    }

    static String appDate(String iso) {
        Date d = parse(iso, ISO);
        return d == null ? iso : format(d, APP);
    }

    /** Minutes after midnight of "H:mm" or "HH:mm:ss", or -1. */
    static int minutes(String time) {
        Matcher m = TIME.matcher(time == null ? "" : time.trim());
        if (!m.matches()) return -1;
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        return h < 24 && min < 60 ? h * 60 + min : -1;
    }

    static String hhmm(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static Date start(JSONObject b) {
        return parse(b.optString("date") + " " + b.optString("startTime"), "yyyy-MM-dd HH:mm");
    }

    static Date end(JSONObject b) {
        return parse(b.optString("date") + " " + b.optString("endTime"), "yyyy-MM-dd HH:mm");
    }

    // ---- bookings ----

    static String group(String bookingStatus) {
        return "requested".equals(bookingStatus) || "accepted".equals(bookingStatus) ? "active" : bookingStatus;
    }

    static void setStatus(JSONObject b, String bookingStatus) throws JSONException {
        b.put("bookingStatus", bookingStatus);
        b.put("status", group(bookingStatus));
        b.put("modifiedDate", format(new Date(), STAMP));
    }

    /** Requested bookings whose slot has passed become expired. */
    static void expire(State st) throws JSONException {
        Date now = new Date();
        for (JSONObject b : st.rows("bookings", "bookingStatus", "requested")) {
            Date e = end(b);
            if (e != null && e.before(now)) setStatus(b, "expired");
        }
    }

    static JSONObject bookingView(State st, JSONObject b) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("bookingId", b.get("bookingId"));
        v.put("bookingStatus", b.get("bookingStatus"));
        v.put("status", b.get("status"));
        v.put("patientId", b.get("patientId"));
        v.put("doctorId", b.get("providerId"));
        v.put("providerId", b.get("providerId"));
        v.put("opId", b.has("opId") ? b.get("opId") : JSONObject.NULL);
        v.put("callType", b.get("callType"));
        String day = appDate(b.optString("date"));
        v.put("apptTime", day);
        v.put("appointmentStartTime", day + " " + b.optString("startTime"));
        v.put("appointmentEndTime", day + " " + b.optString("endTime"));
        JSONObject reason = st.find("apptReasons", "admAppointmentReasonId", b.opt("reasonId"));
        v.put("reason1", reason == null ? JSONObject.NULL : State.copy(reason));
        JSONObject p = st.find("patients", "patientId", b.opt("patientId"));
        JSONObject patient = new JSONObject();
        patient.put("patientId", b.get("patientId"));
        patient.put("firstName", p == null ? JSONObject.NULL : p.opt("firstName"));
        patient.put("mobileNumber", p == null ? JSONObject.NULL : p.opt("mobileNumber"));
        v.put("patient", patient);
        v.put("patName", patient.get("firstName"));
        JSONObject doc = st.find("providers", "providerId", b.opt("providerId"));
        v.put("docName", doc == null ? JSONObject.NULL : doc.getJSONObject("employee").opt("listName"));
        for (String k : new String[]{"packageId", "totalAmount", "servicesAmount", "creationDate"}) {
            v.put(k, b.has(k) ? b.get(k) : JSONObject.NULL);
        }
        return v;
    }

    /** The bookings the session may see: all for the admin, the doctor's, or the patient's (made for or by them). */
    static List<JSONObject> bookingsInScope(State st, JSONObject acc) throws JSONException {
        if (isAdmin(acc)) return st.rows("bookings", null, null);
        JSONObject doc = providerFor(st, acc);
        if (doc != null) return st.rows("bookings", "providerId", doc.opt("providerId"));
        JSONObject me = Profiles.patientOf(st, acc);
        if (me == null) return null;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : st.rows("bookings", null, null)) {
            if (State.same(b, "patientId", me.opt("patientId")) || State.same(b, "bookedBy", me.opt("patientId"))) out.add(b);
        }
        return out;
    }

    /** ?status= one group (a trailing item then carries the counts of every group), ?patId= one patient; newest first. */
    static Object bookings(Req req) throws JSONException {
        State st = req.state;
        expire(st);
        List<JSONObject> scope = bookingsInScope(st, req.account());
        if (scope == null) return Reply.fail("No appointments for this account");
        String status = req.query("status");
        if (status != null) {
            boolean known = false;
            for (String g : GROUPS) known |= g.equals(status);
            if (!known) return Reply.fail("Unknown appointment status " + status);
        }
        String patId = req.query("patId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : scope) {
            if (patId != null && !State.same(b, "patientId", patId)) continue;
            if (status != null && !status.equals(b.optString("status"))) continue;
            rows.add(b);
        }
        Collections.sort(rows, (a, b) -> Long.compare(b.optLong("bookingId"), a.optLong("bookingId")));
        JSONArray data = new JSONArray();
        for (JSONObject b : rows) data.put(bookingView(st, b));
        if (status != null) {
            int[] n = new int[GROUPS.length];
            for (JSONObject b : scope) {
                if (patId != null && !State.same(b, "patientId", patId)) continue;
                for (int i = 0; i < GROUPS.length; i++) {
                    if (GROUPS[i].equals(b.optString("status"))) n[i]++;
                }
            }
            JSONObject counts = new JSONObject();
            counts.put("bookingId", JSONObject.NULL);
            counts.put("bookingStatus", JSONObject.NULL);
            counts.put("reqAccCount", n[0]);
            counts.put("rejCount", n[1]);
            counts.put("canCount", n[2]);
            counts.put("expCount", n[3]);
            counts.put("completedCount", n[4]);
            data.put(counts);
        }
        return Reply.ok("Appointments", data);
    }

    // ---- the doctor's day: sessions, unavailability, slots ----

    static String unavailableStatus(State st, JSONObject doc, String iso) throws JSONException {
        for (JSONObject u : st.rows("unavailability", "providerId", doc.opt("providerId"))) {
            if (iso.equals(u.optString("availabilityDate"))) return u.optString("status");
        }
        return null;
    }

    static List<String> availableDates(State st, JSONObject doc) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject a : st.rows("availability", "providerId", doc.opt("providerId"))) {
            out.add(a.optString("availabilityDate"));
        }
        Collections.sort(out);
        return out;
    }

    /** Why no appointment can be had that day, or null. Once the doctor has marked available dates ahead, only those count. */
    static String closedReason(State st, JSONObject doc, String iso) throws JSONException {
        String today = today();
        if (iso.compareTo(today) < 0) return "Select today or a later date";
        String closed = "Doctor is not available on " + appDate(iso);
        if ("notAvailableDay".equals(unavailableStatus(st, doc, iso))) return closed;
        List<String> available = availableDates(st, doc);
        boolean restricted = false;
        for (String d : available) restricted |= d.compareTo(today) >= 0;
        if (restricted && !available.contains(iso)) return closed;
        return null;
    }

    static boolean inSession(JSONObject doc, String part, int minute) {
        int s = minutes(doc.optString("appointment" + part + "StartTime"));
        int e = minutes(doc.optString("appointment" + part + "EndTime"));
        return s >= 0 && e > s && minute >= s && minute < e;
    }

    /** The "HH:mm-HH:mm" slots of the doctor's open sessions that day, later than now. */
    static List<String> daySlots(State st, JSONObject doc, String iso) throws JSONException {
        String off = unavailableStatus(st, doc, iso);
        List<String> out = new ArrayList<>();
        for (String part : new String[]{"Morning", "Evening"}) {
            if ("notSession1".equals(off) && part.equals("Morning")) continue;
            if ("notSession2".equals(off) && part.equals("Evening")) continue;
            int s = minutes(doc.optString("appointment" + part + "StartTime"));
            int e = minutes(doc.optString("appointment" + part + "EndTime"));
            if (s < 0 || e <= s) continue;
            int earliest = iso.equals(today()) ? minutes(format(new Date(), "HH:mm")) + 1 : 0;
            for (int m = s; m + SLOT_MINUTES <= e; m += SLOT_MINUTES) {
                if (m >= earliest) out.add(hhmm(m) + "-" + hhmm(m + SLOT_MINUTES));
            }
        }
        return out;
    }

    static List<String> bookedSlots(State st, JSONObject doc, String iso) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject b : st.rows("bookings", "providerId", doc.opt("providerId"))) {
            if ("active".equals(b.optString("status")) && iso.equals(b.optString("date"))) {
                out.add(b.optString("startTime") + "-" + b.optString("endTime"));
            }
        }
        return out;
    }

    /** {apptTime dd-MM-yyyy, providerId} → {timeSlots[], bookedTimeSlots[]}; a closed day fails with the reason as data. */
    static Object timeSlots(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = st.find("providers", "providerId", req.field("providerId"));
        if (doc == null) return failData("Select your doctor first");
        Date day = parse(req.field("apptTime"), APP);
        if (day == null) return failData("Select date of Appointment");
        String iso = format(day, ISO);
        String closed = closedReason(st, doc, iso);
        if (closed != null) return failData(closed);
        expire(st);
        JSONObject data = new JSONObject();
        data.put("timeSlots", new JSONArray(daySlots(st, doc, iso)));
        data.put("bookedTimeSlots", new JSONArray(bookedSlots(st, doc, iso)));
        return Reply.ok("Time slots of " + appDate(iso), data);
    }

    // ---- charges, package, wallet ----

    static String amount(double a) {
        return new BigDecimal(a).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static Double number(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** ?amount= → the fee, each service charge (whole rupees), "Total Amount", and last "Total Service Charges". */
    static Object serviceCharges(Req req) throws JSONException {
        State st = req.state;
        if (st.find("providers", "providerId", req.param("providerId")) == null) return Reply.fail("No such doctor");
        Double fee = number(req.query("amount") == null ? "" : req.query("amount"));
        if (fee == null || fee < 0) return Reply.fail("Invalid amount");
        JSONArray data = new JSONArray();
        data.put(charge("Consultation Charges", fee));
        double services = 0;
        for (JSONObject c : st.rows("chargeTypes", null, null)) {
            double v = c.optDouble("value", 0);
            double a = "percent".equals(c.optString("type")) ? Math.round(fee * v / 100) : v;
            services += a;
            data.put(charge(c.optString("chargeName"), a));
        }
        data.put(charge("Total Amount", fee + services));
        data.put(charge("Total Service Charges", services));
        return Reply.ok("Service charges", data);
    }

    static JSONObject charge(String name, double a) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("chargeName", name);
        o.put("chargeAmount", amount(a));
        return o;
    }

    static double walletBalance(State st, JSONObject patient) throws JSONException {
        JSONObject w = st.find("wallets", "patientId", patient.opt("patientId"));
        return w == null ? 0 : w.optDouble("balance", 0);
    }

    /** The patient's purchased packages (PatientApi's patientPackages rows) with the package bought (packages row). */
    static List<JSONObject[]> packagesOf(State st, JSONObject patient) throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject pp : st.rows("patientPackages", "patientId", patient.opt("patientId"))) {
            JSONObject pkg = st.find("packages", "admPackage", pp.opt("admPackage"));
            if (pkg != null) out.add(new JSONObject[]{pp, pkg});
        }
        return out;
    }

    /** Whether the package is with this doctor (or, naming no doctor, at one of the doctor's hospitals) and runs on that day. */
    static boolean covers(JSONObject pkg, JSONObject doc, String iso) throws JSONException {
        boolean with;
        if (!pkg.isNull("providerId") && pkg.has("providerId")) {
            with = State.same(pkg, "providerId", doc.opt("providerId"));
        } else {
            with = false;
            JSONArray hs = doc.optJSONArray("hospitalIds");
            for (int i = 0; hs != null && i < hs.length(); i++) with |= State.same(pkg, "hospitalId", hs.get(i));
        }
        Date from = parse(pkg.optString("fromDate"), APP);
        Date to = parse(pkg.optString("toDate"), APP);
        if (from != null && iso.compareTo(format(from, ISO)) < 0) return false;
        if (to != null && iso.compareTo(format(to, ISO)) > 0) return false;
        return with;
    }

    /** success "true" when a purchased package covers this doctor now; else data.diffDocDet lists the packages held (or null). */
    static Object packageStatus(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = Profiles.patientOf(st, req.account());
        if (me == null) return Reply.fail("Only a patient has packages");
        JSONObject doc = st.find("providers", "providerId", req.param("providerId"));
        if (doc == null) return Reply.fail("No such doctor");
        JSONArray other = new JSONArray();
        for (JSONObject[] held : packagesOf(st, me)) {
            JSONObject det = new JSONObject();
            det.put("patientPackageId", held[0].opt("patientPackageId"));
            det.put("admPackage", held[1].get("admPackage"));
            det.put("packageName", held[1].opt("packageName"));
            det.put("toDate", held[1].opt("toDate"));
            if (covers(held[1], doc, today())) return Reply.ok("Consultation is covered by your package", det);
            JSONObject listed = st.find("providers", "providerId", held[1].opt("providerId"));
            JSONObject provider = new JSONObject();
            provider.put("providerId", held[1].opt("providerId"));
            provider.put("listName", listed == null ? JSONObject.NULL : listed.getJSONObject("employee").opt("listName"));
            det.put("provider", provider);
            JSONObject entry = new JSONObject();
            entry.put("packageDet", det);
            other.put(entry);
        }
        JSONObject o = Reply.fail(other.length() == 0 ? "No package purchased" : "Your package does not cover this doctor");
        JSONObject data = new JSONObject();
        data.put("diffDocDet", other.length() == 0 ? JSONObject.NULL : other);
        o.put("data", data);
        return o;
    }

    // ---- booking and the changes to a booking ----

    static Object book(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = Profiles.patientOf(st, req.account());
        if (me == null) return failData("Only a patient can book an appointment");
        JSONObject doc = st.find("providers", "providerId", req.field("doctorId"));
        if (doc == null) return failData("Select your doctor first");
        JSONObject patient = me;
        String support = Auth.trim(req.field("supportId"));
        if (!support.isEmpty() && !State.same(me, "patientId", support)) {
            patient = st.find("patients", "patientId", support);
            if (patient == null || !State.same(patient, "familyOf", me.opt("patientId"))) return failData("No such family member");
        }
        Date day = parse(req.field("apptTime"), APP);
        if (day == null) return failData("Select date of Appointment");
        String iso = format(day, ISO);
        String startText = Auth.trim(req.field("appointmentStartTime"));
        int startMinute = minutes(startText.substring(startText.lastIndexOf(' ') + 1));
        if (startMinute < 0) return failData("Select Your Slot.");
        JSONObject reason = st.find("apptReasons", "admAppointmentReasonId", req.field("reason"));
        if (reason == null) return failData("Select the reason for the appointment");
        String callType = Auth.trim(req.field("callType"));
        if (!callType.equals("audio") && !callType.equals("video")) return failData("Select Call Type.");
        String closed = closedReason(st, doc, iso);
        if (closed != null) return failData(closed);
        expire(st);
        String slot = hhmm(startMinute) + "-" + hhmm(startMinute + SLOT_MINUTES);
        if (bookedSlots(st, doc, iso).contains(slot)) return failData("This slot is already booked. Please select another slot");
        if (!daySlots(st, doc, iso).contains(slot)) return failData("This slot is not available. Please select another slot");

        Double total = number(Auth.trim(req.field("totalAmount")));
        if (total == null || total < 0) return failData("Invalid consultation amount");
        Object packageId = JSONObject.NULL;
        String pkg = Auth.trim(req.field("packageId"));
        if (!pkg.isEmpty()) {
            for (JSONObject[] held : packagesOf(st, me)) {
                if (!covers(held[1], doc, iso)) continue;
                if (packageId == JSONObject.NULL || State.same(held[0], "patientPackageId", pkg)) packageId = held[1].get("admPackage");
            }
        }
        if (packageId == JSONObject.NULL && total > walletBalance(st, me)) {
            JSONObject o = Reply.fail("Your wallet balance is not enough for this consultation. Please add money to your wallet.");
            o.put("data", NO_BALANCE);
            return o;
        }
        JSONObject b = new JSONObject();
        b.put("patientId", patient.get("patientId"));
        b.put("bookedBy", me.get("patientId"));
        b.put("providerId", doc.get("providerId"));
        Object opId = JSONObject.NULL;
        for (JSONObject enc : st.rows("encounters", "patientId", patient.opt("patientId"))) {
            if (State.same(enc, "providerId", doc.opt("providerId"))) opId = enc.get("opId");
        }
        b.put("opId", opId);
        b.put("reasonId", reason.get("admAppointmentReasonId"));
        b.put("callType", callType);
        b.put("date", iso);
        b.put("startTime", hhmm(startMinute));
        b.put("endTime", hhmm(startMinute + SLOT_MINUTES));
        b.put("packageId", packageId);
        b.put("totalAmount", amount(total));
        Double services = number(Auth.trim(req.field("servicesAmount")));
        b.put("servicesAmount", services == null ? JSONObject.NULL : amount(services));
        b.put("creationDate", today());
        setStatus(b, "requested");
        st.add("bookings", "bookingId", b);
        notifyDoctor(st, b, "Appointment Request", patient.optString("firstName") + " requested an appointment ("
                + callType + " call) on " + appDate(iso) + " at " + b.getString("startTime"));
        JSONObject o = Reply.ok(BOOKED, BOOKED);
        o.put("bookingId", b.get("bookingId"));
        return o;
    }

    static void notifyDoctor(State st, JSONObject b, String type, String text) throws JSONException {
        JSONObject n = new JSONObject();
        n.put("providerId", b.get("providerId"));
        n.put("patientId", b.get("patientId"));
        n.put("type", type);
        n.put("adminMessageText", text);
        n.put("adminMessageDate", format(new Date(), STAMP));
        st.add("drNotifications", "adminMessageId", n);
    }

    /** The doctor's (or assistant's) booking of that id, or null. */
    static JSONObject doctorsBooking(State st, JSONObject doc, Object bookingId) throws JSONException {
        JSONObject b = bookingId == null ? null : st.find("bookings", "bookingId", bookingId);
        return b != null && doc != null && State.same(b, "providerId", doc.opt("providerId")) ? b : null;
    }

    static Object decide(Req req, String to) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("Only the doctor can answer an appointment request");
        expire(st);
        JSONObject b = doctorsBooking(st, doc, req.param("bookingId"));
        if (b == null) return Reply.fail("No such appointment");
        if (!"requested".equals(b.optString("bookingStatus"))) {
            return Reply.fail("This appointment is already " + b.optString("bookingStatus"));
        }
        setStatus(b, to);
        return Reply.ok("Appointment " + to, bookingView(st, b));
    }

    static Object cancel(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = Profiles.patientOf(st, req.account());
        if (me == null) return Reply.fail("Only the patient can cancel an appointment");
        expire(st);
        JSONObject b = st.find("bookings", "bookingId", req.param("bookingId"));
        if (b == null || !(State.same(b, "patientId", me.opt("patientId")) || State.same(b, "bookedBy", me.opt("patientId")))) {
            return Reply.fail("No such appointment");
        }
        if (!"active".equals(b.optString("status"))) return Reply.fail("This appointment is already " + b.optString("bookingStatus"));
        setStatus(b, "cancelled");
        b.put("cancelledBy", "patient");
        JSONObject p = st.find("patients", "patientId", b.opt("patientId"));
        notifyDoctor(st, b, "Cancel Appointment", (p == null ? "The patient" : p.optString("firstName"))
                + " cancelled the appointment (" + b.optString("callType") + " call) on " + appDate(b.optString("date"))
                + " at " + b.optString("startTime"));
        return Reply.ok("Appointment cancelled", bookingView(st, b));
    }

    /** {bookingId, apptTime "dd-MM-yyyy HH:mm:ss"}: moves a requested or accepted booking, which is then accepted. */
    static Object reschedule(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("Only the doctor can reschedule an appointment");
        expire(st);
        JSONObject b = doctorsBooking(st, doc, req.field("bookingId"));
        if (b == null) return Reply.fail("No such appointment");
        if (!"active".equals(b.optString("status"))) return Reply.fail("This appointment is already " + b.optString("bookingStatus"));
        String text = Auth.trim(req.field("apptTime"));
        Date at = parse(text, "dd-MM-yyyy HH:mm:ss");
        if (at == null) at = parse(text, STAMP);
        if (at == null) return Reply.fail("Select the new date and time");
        if (at.before(new Date())) return Reply.fail("Select a time later than now");
        String iso = format(at, ISO);
        int minute = minutes(format(at, "HH:mm"));
        String closed = closedReason(st, doc, iso);
        if (closed != null) return Reply.fail(closed);
        String off = unavailableStatus(st, doc, iso);
        if (("notSession1".equals(off) && inSession(doc, "Morning", minute))
                || ("notSession2".equals(off) && inSession(doc, "Evening", minute))) {
            return Reply.fail("Doctor is not available at " + hhmm(minute) + " on " + appDate(iso));
        }
        for (JSONObject o : st.rows("bookings", "providerId", doc.opt("providerId"))) {
            if (o != b && "active".equals(o.optString("status")) && iso.equals(o.optString("date"))
                    && hhmm(minute).equals(o.optString("startTime"))) {
                return Reply.fail("Another appointment is booked at that time");
            }
        }
        b.put("date", iso);
        b.put("startTime", hhmm(minute));
        b.put("endTime", hhmm(Math.min(minute + SLOT_MINUTES, 24 * 60 - 1)));
        setStatus(b, "accepted");
        return Reply.ok("Appointment rescheduled to " + format(at, STAMP), bookingView(st, b));
    }

    static Object callCompleted(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("Only the doctor can complete a call");
        JSONObject b = doctorsBooking(st, doc, req.param("bookingId"));
        if (b == null) return Reply.fail("No such appointment");
        if (!"accepted".equals(b.optString("bookingStatus"))) {
            return Reply.fail("Only an accepted appointment can be completed; this one is " + b.optString("bookingStatus"));
        }
        setStatus(b, "callcompleted");
        return Reply.ok("Call completed", bookingView(st, b));
    }

    // ---- calendar ----

    static Object calendar(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        JSONObject data = new JSONObject();
        data.put("provider", Profiles.providerView(st, doc));
        JSONArray hospitals = new JSONArray();
        JSONArray ids = doc.optJSONArray("hospitalIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject h = Profiles.hospitalView(st, ids.get(i));
            if (h != null) hospitals.put(h);
        }
        data.put("hospitals", hospitals);
        data.put("availables", new JSONArray(availableDates(st, doc)));
        List<JSONObject> off = st.rows("unavailability", "providerId", doc.opt("providerId"));
        Collections.sort(off, (a, b) -> a.optString("availabilityDate").compareTo(b.optString("availabilityDate")));
        JSONArray unavailable = new JSONArray();
        for (JSONObject u : off) {
            JSONObject v = new JSONObject();
            v.put("availabilityDate", u.get("availabilityDate"));
            v.put("status", u.get("status"));
            String s = u.optString("status");
            v.put("available", s.equals("notSession1") ? "session2" : s.equals("notSession2") ? "session1" : JSONObject.NULL);
            unavailable.put(v);
        }
        data.put("unAvailableDates", unavailable);
        return Reply.ok("Doctor calendar", data);
    }

    /** What is wrong with a calendar body ({availabilityDates[]} or {details[{fromDate, status}]}), or null. */
    static String badCalendar(JSONObject body, boolean available) throws JSONException {
        JSONArray list = body.optJSONArray(available ? "availabilityDates" : "details");
        if (list == null) return available ? "availabilityDates is required" : "Please Select atleast one Unavailable Session";
        for (int i = 0; i < list.length(); i++) {
            if (available) {
                if (parse(list.optString(i), ISO) == null) return "Invalid date " + list.opt(i);
                continue;
            }
            JSONObject d = list.optJSONObject(i);
            if (d == null || parse(d.optString("fromDate"), ISO) == null) return "Invalid date in details";
            String s = d.optString("status");
            if (!s.equals("notSession1") && !s.equals("notSession2") && !s.equals("notAvailableDay")) return "Invalid session " + s;
        }
        return null;
    }

    static boolean isAvailableBody(JSONObject body) {
        return body.has("availabilityDates") || "available".equals(body.optString("doctorStatus"));
    }

    /** Active bookings from today on that the new calendar would leave without a doctor. */
    static List<JSONObject> conflicts(State st, JSONObject doc, JSONObject body) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String today = today();
        boolean available = isAvailableBody(body);
        List<String> dates = new ArrayList<>();
        JSONArray list = body.getJSONArray(available ? "availabilityDates" : "details");
        for (int i = 0; i < list.length(); i++) {
            dates.add(available ? format(parse(list.getString(i), ISO), ISO) : null);
        }
        for (JSONObject b : st.rows("bookings", "providerId", doc.opt("providerId"))) {
            if (!"active".equals(b.optString("status")) || b.optString("date").compareTo(today) < 0) continue;
            if (available) {
                if (!dates.isEmpty() && !dates.contains(b.optString("date"))) out.add(b);
                continue;
            }
            int minute = minutes(b.optString("startTime"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject d = list.getJSONObject(i);
                if (!format(parse(d.getString("fromDate"), ISO), ISO).equals(b.optString("date"))) continue;
                String s = d.getString("status");
                if (s.equals("notAvailableDay") || (s.equals("notSession1") && inSession(doc, "Morning", minute))
                        || (s.equals("notSession2") && inSession(doc, "Evening", minute))) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    static Object checkCalendar(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        JSONObject body = req.json();
        String bad = badCalendar(body, isAvailableBody(body));
        if (bad != null) return Reply.fail(bad);
        expire(st);
        List<JSONObject> clash = conflicts(st, doc, body);
        if (clash.isEmpty()) return Reply.ok("No prebooked appointments on these dates", new JSONArray());
        JSONObject o = Reply.fail("You have " + clash.size() + " prebooked appointment(s) on these dates");
        JSONArray data = new JSONArray();
        for (JSONObject b : clash) data.put(bookingView(st, b));
        o.put("data", data);
        return o;
    }

    /** Cancels the clashing appointments and texts each patient. */
    static Object cancelForCalendar(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        JSONObject body = req.json();
        String bad = badCalendar(body, isAvailableBody(body));
        if (bad != null) return Reply.fail(bad);
        expire(st);
        List<JSONObject> clash = conflicts(st, doc, body);
        String name = doc.getJSONObject("employee").optString("listName");
        for (JSONObject b : clash) {
            setStatus(b, "cancelled");
            b.put("cancelledBy", "provider");
            JSONObject p = st.find("patients", "patientId", b.opt("patientId"));
            if (p != null && !p.isNull("mobileNumber")) {
                st.sms(p.getString("mobileNumber"), "Your appointment with " + name + " on " + appDate(b.optString("date"))
                        + " at " + b.optString("startTime") + " is cancelled as the doctor is not available. Please book another slot.");
            }
        }
        return Reply.ok(clash.size() + " appointment(s) cancelled and the patients informed", clash.size());
    }

    /** {availabilityDates[]}: the doctor's available dates become exactly these. */
    static Object saveAvailable(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        String bad = badCalendar(req.json(), true);
        if (bad != null) return Reply.fail(bad);
        for (JSONObject a : st.rows("availability", "providerId", doc.opt("providerId"))) st.remove("availability", a);
        JSONArray list = req.json().getJSONArray("availabilityDates");
        for (int i = 0; i < list.length(); i++) {
            String iso = format(parse(list.getString(i), ISO), ISO);
            if (availableDates(st, doc).contains(iso)) continue;
            JSONObject a = new JSONObject();
            a.put("providerId", doc.get("providerId"));
            a.put("availabilityDate", iso);
            st.add("availability", "availabilityId", a);
        }
        return Reply.ok("Available dates saved", new JSONArray(availableDates(st, doc)));
    }

    /** {details[{fromDate, status}]}: sets the unavailable session of each date given. */
    static Object saveUnavailable(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        String bad = badCalendar(req.json(), false);
        if (bad != null) return Reply.fail(bad);
        JSONArray list = req.json().getJSONArray("details");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            String iso = format(parse(d.getString("fromDate"), ISO), ISO);
            JSONObject row = null;
            for (JSONObject u : st.rows("unavailability", "providerId", doc.opt("providerId"))) {
                if (iso.equals(u.optString("availabilityDate"))) row = u;
            }
            if (row == null) {
                row = new JSONObject();
                row.put("providerId", doc.get("providerId"));
                row.put("availabilityDate", iso);
                row.put("status", d.getString("status"));
                st.add("unavailability", "unavailabilityId", row);
            } else {
                row.put("status", d.getString("status"));
            }
        }
        return Reply.ok("Unavailable dates saved", list.length());
    }

    // ---- inbox, bulk messages, PRO ----

    /** The doctor's notifications (appointment requests and cancellations) and the patients' unread chat messages, newest first. */
    static Object inbox(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        Object providerId = doc.opt("providerId");
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> notes = st.rows("drNotifications", "providerId", providerId);
        Collections.reverse(notes);
        for (JSONObject n : notes) {
            items.add(notice(st, n.get("adminMessageId"), n.get("type"), n.optString("adminMessageText"),
                    parse(n.optString("adminMessageDate"), STAMP), n.get("patientId"), providerId));
        }
        for (JSONObject m : st.rows("chats", "providerId", providerId)) {
            if (!"doctor".equals(m.optString("kind")) || !m.optBoolean("fromPatient") || m.optBoolean("read")) continue;
            JSONObject p = st.find("patients", "patientId", m.opt("patientId"));
            items.add(notice(st, m.get("chatId"), "chat", (p == null ? "Patient" : p.optString("firstName")) + ": "
                    + m.optString("message"), parse(m.optString("createdDate"), "yyyy-MM-dd HH:mm:ss"), m.get("patientId"), providerId));
        }
        Collections.sort(items, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray data = new JSONArray();
        for (JSONObject v : items) {
            v.remove("time");
            data.put(v);
        }
        return Reply.ok("Notifications", data);
    }

    static JSONObject notice(State st, Object id, Object type, String text, Date at, Object patientId, Object providerId)
            throws JSONException {
        JSONObject v = new JSONObject();
        v.put("adminMessageId", id);
        v.put("adminMessageText", text);
        v.put("adminMessageDate", at == null ? JSONObject.NULL : format(at, STAMP));
        v.put("type", type);
        JSONObject p = st.find("patients", "patientId", patientId);
        JSONObject patient = new JSONObject();
        patient.put("patientId", patientId);
        patient.put("firstName", p == null ? JSONObject.NULL : p.opt("firstName"));
        v.put("patient", patient);
        JSONObject provider = new JSONObject();
        provider.put("providerId", providerId);
        v.put("provider", provider);
        v.put("time", at == null ? 0 : at.getTime());
        return v;
    }

    /** {patientIds[], message}: kept in messages and texted to each of the doctor's patients named. */
    static Object bulkMessage(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("Only a doctor can message patients");
        String text = Auth.trim(req.json().optString("message", ""));
        JSONArray ids = req.json().optJSONArray("patientIds");
        if (text.isEmpty()) return Reply.fail("Please enter the message");
        if (ids == null || ids.length() == 0) return Reply.fail("Select at least one patient");
        List<JSONObject> to = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject p = st.find("patients", "patientId", ids.get(i));
            if (p == null || !State.same(p, "providerId", doc.opt("providerId"))) return Reply.fail("Patient " + ids.get(i) + " is not your patient");
            if (!to.contains(p)) to.add(p);
        }
        JSONObject m = new JSONObject();
        m.put("providerId", doc.get("providerId"));
        m.put("sentBy", req.account().getString("loginId"));
        JSONArray sent = new JSONArray();
        for (JSONObject p : to) sent.put(p.get("patientId"));
        m.put("patientIds", sent);
        m.put("message", text);
        m.put("creationDate", format(new Date(), STAMP));
        st.add("messages", "messageId", m);
        String name = doc.getJSONObject("employee").optString("listName");
        for (JSONObject p : to) {
            if (!p.isNull("mobileNumber")) st.sms(p.getString("mobileNumber"), name + ": " + text);
        }
        return Reply.ok("Message sent to " + to.size() + " patient(s)", m.get("messageId"));
    }

    /** ?providerId=&hospitalId= → {isAdvanced, upgradeAmount} of the doctor's PRO plan at that hospital; a paid PRO order (PatientApi's paytmOrders) upgrades. */
    static Object proAmount(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null || !req.account().has("providerId")) return Reply.fail("Only a doctor can switch to PRO");
        String asked = req.query("providerId");
        if (asked != null && !State.same(doc, "providerId", asked)) return Reply.fail("Not your profile");
        String hospitalId = req.query("hospitalId");
        boolean mine = false;
        JSONArray hs = doc.optJSONArray("hospitalIds");
        for (int i = 0; hs != null && i < hs.length(); i++) mine |= hs.get(i).toString().equals(hospitalId);
        if (!mine) return Reply.fail("Select one of your hospitals");
        JSONObject plan = null;
        for (JSONObject u : st.rows("proUpgrades", "providerId", doc.opt("providerId"))) {
            if (State.same(u, "hospitalId", hospitalId)) plan = u;
        }
        boolean paid = false;
        for (JSONObject o : st.rows("paytmOrders", "providerId", doc.opt("providerId"))) {
            paid |= State.same(o, "hospitalId", hospitalId) && "TXN_SUCCESS".equals(o.optString("status"));
        }
        JSONObject data = new JSONObject();
        data.put("hospitalId", Long.valueOf(hospitalId));
        data.put("isAdvanced", paid || (plan != null && plan.optBoolean("isAdvanced")));
        data.put("upgradeAmount", plan == null || plan.isNull("upgradeAmount") ? JSONObject.NULL : plan.get("upgradeAmount"));
        return Reply.ok("PRO plan", data);
    }

    // ---- patient link requests ----

    static final String[] REQUEST_STATUS = {"Pending", "Accepted", "Rejected"};

    static Object linkRequests(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        List<JSONObject> rows = st.rows("linkRequests", "providerId", doc.opt("providerId"));
        Collections.sort(rows, (a, b) -> Long.compare(b.optLong("providerRequestId"), a.optLong("providerRequestId")));
        JSONArray data = new JSONArray();
        for (JSONObject r : rows) {
            JSONObject p = st.find("patients", "patientId", r.opt("patientId"));
            if (p == null) continue;
            JSONObject v = new JSONObject();
            v.put("providerRequestId", r.get("providerRequestId"));
            v.put("creationDate", r.opt("creationDate"));
            JSONObject patient = Profiles.patientView(st, p);
            java.time.LocalDate born = PatientApi.day(p.optString("dateOfBirth", null));
            if (born != null) patient.put("age", String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
            for (String k : new String[]{"age", "address", "emailId"}) {
                if (!patient.has(k)) patient.put(k, JSONObject.NULL);
            }
            v.put("patient", patient);
            JSONObject status = new JSONObject();
            int i = 0;
            while (i < REQUEST_STATUS.length - 1 && !REQUEST_STATUS[i].equals(r.optString("status"))) i++;
            status.put("providerRequestStatusId", i + 1);
            status.put("providerRequestStatusName", REQUEST_STATUS[i]);
            v.put("providerRequestStatus", status);
            data.put(v);
        }
        return Reply.ok("Patient requests", data);
    }

    /** accept links the patient to the doctor (and opens an encounter as sign-up with a key does); reject only answers. */
    static Object answerLinkRequest(Req req) throws JSONException {
        State st = req.state;
        JSONObject doc = providerFor(st, req.account());
        if (doc == null) return Reply.fail("No doctor profile for this account");
        String action = req.param("action");
        if (!"accept".equals(action) && !"reject".equals(action)) return Reply.fail("Unknown action " + action);
        JSONObject r = st.find("linkRequests", "providerRequestId", req.param("requestId"));
        if (r == null || !State.same(r, "providerId", doc.opt("providerId"))) return Reply.fail("No such request");
        if (!"Pending".equals(r.optString("status"))) return Reply.fail("This request is already " + r.optString("status"));
        JSONObject p = st.find("patients", "patientId", r.opt("patientId"));
        if (p == null) return Reply.fail("No such patient");
        if ("reject".equals(action)) {
            r.put("status", "Rejected");
            return Reply.ok("Patient request rejected", r.get("providerRequestId"));
        }
        r.put("status", "Accepted");
        p.put("providerId", doc.get("providerId"));
        JSONArray hs = doc.optJSONArray("hospitalIds");
        if (hs != null && hs.length() > 0) p.put("hospitalId", hs.get(0));
        boolean open = false;
        for (JSONObject enc : st.rows("encounters", "patientId", p.opt("patientId"))) {
            open |= State.same(enc, "providerId", doc.opt("providerId"));
        }
        if (!open) {
            JSONObject enc = new JSONObject();
            enc.put("patientId", p.get("patientId"));
            enc.put("providerId", doc.get("providerId"));
            enc.put("hospitalId", p.opt("hospitalId"));
            enc.put("creationDate", today());
            st.add("encounters", "opId", enc);
        }
        return Reply.ok("Patient request accepted", r.get("providerRequestId"));
    }

    // ---- referrals ----

    /** ?mobile=&name=: the doctor or assistant refers a person, who is texted an invitation with the doctor's key. */
    static Object saveReferral(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject doc = providerFor(st, acc);
        if (doc == null) return Reply.fail("Only a doctor or an assistant can refer patients");
        String mobile = Auth.trim(req.field("mobile"));
        String name = Auth.trim(req.field("name"));
        if (!mobile.matches("[1-9]\\d{9}")) return Reply.fail("Enter a valid 10 digit mobile number");
        if (st.account(mobile) != null) return Reply.fail(mobile + " is already registered");
        for (JSONObject r : st.rows("referrals", "referrerLoginId", acc.getString("loginId"))) {
            if (mobile.equals(r.optString("mobile"))) return Reply.fail("You have already referred " + mobile);
        }
        JSONObject r = new JSONObject();
        r.put("referrerLoginId", acc.getString("loginId"));
        r.put("providerId", doc.get("providerId"));
        r.put("name", name.isEmpty() ? JSONObject.NULL : name);
        r.put("mobile", mobile);
        r.put("creationDate", today());
        st.add("referrals", "referralId", r);
        st.sms(mobile, (name.isEmpty() ? "Hello" : "Hello " + name) + ", " + doc.getJSONObject("employee").optString("listName")
                + " invites you to the digital clinic. Install the app and register with the key " + doc.optString("registerKey") + ".");
        return Reply.ok("Referral sent to " + mobile, referralView(st, r));
    }

    static JSONObject referralView(State st, JSONObject r) throws JSONException {
        JSONObject v = State.without(r, "referrerLoginId");
        v.put("status", st.account(r.optString("mobile")) == null ? "Pending" : "Registered");
        return v;
    }

    /** The referrals made by the session's account, newest first. */
    static Object referrals(Req req) throws JSONException {
        State st = req.state;
        List<JSONObject> rows = st.rows("referrals", "referrerLoginId", req.account().getString("loginId"));
        Collections.sort(rows, (a, b) -> Long.compare(b.optLong("referralId"), a.optLong("referralId")));
        JSONArray data = new JSONArray();
        for (JSONObject r : rows) data.put(referralView(st, r));
        return Reply.ok("Referrals", data);
    }

    // ---- the doctor's profile sections ----

    static JSONObject ownProfile(Req req) throws JSONException {
        return req.account().has("providerId") ? Profiles.providerOf(req.state, req.account()) : null;
    }

    /** {listName, email} */
    static Object savePersonal(Req req) throws JSONException {
        JSONObject doc = ownProfile(req);
        if (doc == null) return Reply.fail("Only a doctor can edit the profile");
        String name = Auth.trim(req.field("listName"));
        String email = Auth.trim(req.field("email"));
        if (name.isEmpty()) return Reply.fail("Name is required");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.fail("Enter a valid e-mail");
        for (JSONObject a : req.state.rows("accounts", "email", email)) {
            if (!email.isEmpty() && !a.getString("loginId").equals(req.account().getString("loginId"))) {
                return Reply.fail("E-mail is already registered");
            }
        }
        JSONObject employee = doc.getJSONObject("employee");
        employee.put("listName", name);
        employee.put("email", email.isEmpty() ? JSONObject.NULL : email);
        doc.put("firstName", name);
        return Reply.ok("Personal details saved", Profiles.providerView(req.state, doc));
    }

    /** {qualification, experience} */
    static Object saveAcademics(Req req) throws JSONException {
        JSONObject doc = ownProfile(req);
        if (doc == null) return Reply.fail("Only a doctor can edit the profile");
        doc.put("qualification", Auth.orNull(req.field("qualification")));
        doc.put("experience", Auth.orNull(req.field("experience")));
        return Reply.ok("Academic details saved", Profiles.providerView(req.state, doc));
    }

    /** {detailedProfile, websiteUrl, videoCharges?, reviewCharges?, followUpCharges?} */
    static Object saveProfessional(Req req) throws JSONException {
        JSONObject doc = ownProfile(req);
        if (doc == null) return Reply.fail("Only a doctor can edit the profile");
        String[] charges = {"videoCharges", "reviewCharges", "followUpCharges"};
        for (String k : charges) {
            String v = req.field(k);
            if (v == null) continue;
            Double d = number(v);
            if (d == null || d < 0) return Reply.fail("Enter a valid amount for " + k);
        }
        doc.put("detailedProfile", Auth.orNull(req.field("detailedProfile")));
        doc.put("websiteUrl", Auth.orNull(req.field("websiteUrl")));
        for (String k : charges) {
            if (req.field(k) != null) doc.put(k, amount(number(req.field(k))));
        }
        return Reply.ok("Professional details saved", Profiles.providerView(req.state, doc));
    }

    static boolean isImage(JSONObject record) {
        return record.optString("contentType").startsWith("image/");
    }

    /** multipart profileImage: the doctor's photo. */
    static Object uploadPhoto(Req req) throws JSONException {
        JSONObject doc = ownProfile(req);
        if (doc == null) return Reply.fail("Only a doctor can change the profile photo");
        Multipart.Part part = req.part("profileImage");
        if (part == null || part.fileName == null) part = req.filePart();
        if (part == null) return Reply.fail("Choose a photo to upload");
        JSONObject record = req.state.storeFile(part);
        if (!isImage(record)) return Reply.fail("Only images can be uploaded");
        doc.put("profilePicture", record.getString("newFileName"));
        return Reply.ok("Profile photo updated", record);
    }

    /** The clinic images of a doctor, for anyone logged in. */
    static Object profileImages(Req req) throws JSONException {
        State st = req.state;
        if (st.find("providers", "providerId", req.param("providerId")) == null) return Reply.fail("No such doctor");
        JSONArray data = new JSONArray();
        for (JSONObject i : st.rows("providerImages", "providerId", req.param("providerId"))) {
            Object record = st.fileRecord(i.optString("newFileName"));
            if (record != JSONObject.NULL) data.put(record);
        }
        return Reply.ok("Profile images", data);
    }

    /** multipart profileImages0..n: adds clinic images. */
    static Object uploadProfileImages(Req req) throws JSONException {
        JSONObject doc = ownProfile(req);
        if (doc == null) return Reply.fail("Only a doctor can add profile images");
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part p : req.parts()) {
            if (p.fileName != null) files.add(p);
        }
        if (files.isEmpty()) return Reply.fail("Choose images to upload");
        JSONArray data = new JSONArray();
        for (Multipart.Part p : files) {
            JSONObject record = req.state.storeFile(p);
            if (!isImage(record)) return Reply.fail("Only images can be uploaded");
            data.put(record);
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject row = new JSONObject();
            row.put("providerId", doc.get("providerId"));
            row.put("newFileName", data.getJSONObject(i).getString("newFileName"));
            req.state.add("providerImages", "imageId", row);
        }
        return Reply.ok(data.length() + " image(s) uploaded", data);
    }
}
