/*
 * Binds patient routes in register to handlers that each take a Req and read and change JSON rows
 * of the State it carries, such as patients, providers, encounters, notes, wallets and
 * transactions. Most handlers first find the caller's patient row through me, and answer
 * PATIENT_ONLY when there is none. A family member is a patient row whose familyOf names another
 * patient, and head resolves it to that family head, whose wallet, packages and game scores the
 * family shares. Wallet credits go through entry, which moves the balance and appends a
 * transaction row. checksum opens a PENDING Paytm order whose token is an HMAC-SHA256 of mid,
 * order id and amount. Near-by searches use great-circle kilometres and list the nearest first:
 * places within 30 km, and doctors whose nearest hospital is within 50 km.
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: the patient's own data: profile edits and photos, doctor and hospital links, family members and
 * groups, notes, notifications, referrals, packages, the wallet with its Paytm orders, near-by places, the pregnancy
 * dashboard, and the super admin's patient list and profile.
 */
final class PatientApi {

    private static final String PATIENT_ONLY = "Only a patient account can do this";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm", Locale.ROOT);
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ROOT);
    private static final double NEARBY_KM = 30;
    private static final double NEARBY_DOCTOR_KM = 50;

    private PatientApi() {
    }

    static void register(Routes r) {
        r.add("GET", "/api/patient/getStatus", Routes.SESSION, PatientApi::status);
        r.add("POST", "/api/patient/edit", Routes.SESSION, PatientApi::edit);
        r.add("POST", "/api/patient/upload", Routes.SESSION, PatientApi::upload);
        r.add("POST", "/api/patient/uploadPatientImage", Routes.SESSION, PatientApi::uploadMemberImage);
        r.add("POST", "/api/patient/sos", Routes.SESSION, PatientApi::sos);

        r.add("GET", "/api/patient/docList", Routes.SESSION, PatientApi::docList);
        r.add("POST", "/api/tele-medicine/changeDoctor/{providerId}", Routes.SESSION, PatientApi::changeDoctor);
        r.add("POST", "/api/patient/changeHospital", Routes.SESSION, PatientApi::changeHospital);
        r.add("POST", "/api/patient/link", Routes.SESSION, PatientApi::link);
        r.add("POST", "/api/provider/nearbyDoctors", Routes.PUBLIC, PatientApi::nearbyDoctors);
        r.add("GET", "/api/provider/empanelledDoc", Routes.SESSION, PatientApi::empanelledDoctors);

        r.add("GET", "/api/patient/getPatientsList", Routes.SESSION, PatientApi::familyList);
        r.add("POST", "/api/patient/saveGroup", Routes.SESSION, PatientApi::saveGroup);

        r.add("POST", "/api/patient/notes", Routes.SESSION, PatientApi::saveNote);
        r.add("GET", "/api/patient/notesList", Routes.SESSION, PatientApi::notesList);
        r.add("POST", "/api/patient/deleteNotes/{noteId}", Routes.SESSION, PatientApi::deleteNote);

        r.add("GET", "/api/patient/notifList", Routes.SESSION, PatientApi::notifList);
        r.add("GET", "/api/patient/notif", Routes.SESSION, PatientApi::latestNotif);
        r.add("GET", "/api/patient/notifsList", Routes.SESSION, PatientApi::adminNotifs);

        r.add("POST", "/api/patient/saveReferral", Routes.SESSION, PatientApi::saveReferral);
        r.add("POST", "/api/patient/game", Routes.SESSION, PatientApi::game);

        r.add("GET", "/api/patient/wallet/balance", Routes.SESSION, PatientApi::walletBalance);
        r.add("GET", "/api/patient/transactions", Routes.SESSION, PatientApi::transactions);
        r.add("POST", "/paytm/checksum", Routes.SESSION, PatientApi::checksum);
        r.add("GET", "/paytmCheck", Routes.PUBLIC, PatientApi::paytmCheck);

        r.add("GET", "/api/patient/weeklyData", Routes.SESSION, PatientApi::weeklyData);
        r.add("GET", "/api/patient/patientdata", Routes.SESSION, PatientApi::pregnancyData);
        r.add("GET", "/api/patient/zodiacDate/{date}", Routes.SESSION, PatientApi::zodiacOfDate);
        r.add("GET", "/api/patient/zodiac", Routes.SESSION, PatientApi::zodiacOfDueDate);

        r.add("POST", "/api/nearbyHospitals", Routes.SESSION, req -> nearby(req, "Hospital"));
        r.add("POST", "/api/nearbyLabs", Routes.SESSION, req -> nearby(req, "Laboratory"));
        r.add("POST", "/api/nearbyPharms", Routes.SESSION, req -> nearby(req, "Pharmacy"));
        r.add("GET", "/api/hospital/{facilityId}", Routes.SESSION, PatientApi::facility);

        r.add("GET", "/api/patient/patientsList/pageList", Routes.SESSION, PatientApi::allPatients);
    }

    // ---- who and whose ----

    static JSONObject me(Req req) throws JSONException {
        return Profiles.patientOf(req.state, req.account());
    }

    /** The family head of a member; the patient itself when it is nobody's member. */
    static JSONObject head(State st, JSONObject p) throws JSONException {
        if (p == null || p.isNull("familyOf")) return p;
        JSONObject h = st.find("patients", "patientId", p.get("familyOf"));
        return h == null ? p : h;
    }

    /** The patient of that id when it is the caller or one of the caller's family members, else null. */
    static JSONObject ownPatient(State st, JSONObject me, String id) throws JSONException {
        JSONObject p = st.find("patients", "patientId", id == null ? null : id.trim());
        if (p == null || me == null) return null;
        Object mine = me.get("patientId");
        return State.same(p, "patientId", mine) || State.same(p, "familyOf", mine) ? p : null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    // ---- dates and money ----

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A calendar day from yyyy-MM-dd, dd-MM-yyyy or d/M/yyyy (a time after a space or T is ignored); null when it is none. */
    static LocalDate day(String s) {
        if (blank(s)) return null;
        String[] a = s.trim().split("[ T]")[0].split("[-/]");
        if (a.length != 3) return null;
        try {
            return a[0].length() == 4
                    ? LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]))
                    : LocalDate.of(Integer.parseInt(a[2]), Integer.parseInt(a[1]), Integer.parseInt(a[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A day and time from "dd-MM-yyyy HH:mm", "d/M/yyyy  H:m" or "yyyy-MM-dd HH:mm:ss"; null when it is none. */
    static LocalDateTime dayTime(String s) {
        LocalDate d = day(s);
        if (d == null) return null;
        String[] t = s.trim().split("[ T]+");
        if (t.length < 2) return d.atStartOfDay();
        String[] hm = t[1].split(":");
        try {
            return d.atTime(Integer.parseInt(hm[0]), hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double number(Object o) {
        if (o == null || o == JSONObject.NULL) return Double.NaN;
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Rupees as the app shows them: a whole number when there are no paise. */
    static Object money(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? (Object) Long.valueOf((long) r) : (Object) Double.valueOf(r);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- profile ----

    static Object status(Req req) throws JSONException {
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        if (p.isNull("providerId")) {
            for (JSONObject r : req.state.rows("linkRequests", "patientId", p.get("patientId"))) {
                if ("Pending".equals(r.optString("status"))) return Reply.ok("Your request is pending for approval", "Pending");
            }
        }
        return Reply.ok("Patient status", p.optString("status", Auth.ACTIVE));
    }

    /** {firstName, husbandOrMother, emergencyContactNumber, address, latitude, longitude, aadharNumber, emailId} */
    static Object edit(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        String name = Auth.trim(req.field("firstName"));
        String email = Auth.trim(req.field("emailId"));
        String emergency = Auth.trim(req.field("emergencyContactNumber"));
        String aadhaar = Auth.trim(req.field("aadharNumber")).replace(" ", "");
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("Name is required");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Enter a valid e-mail");
        JSONObject other = email.isEmpty() ? null : st.find("accounts", "email", email);
        if (other != null && !State.same(other, "patientId", p.get("patientId"))) errors.add("E-mail is already registered");
        if (!emergency.isEmpty() && !emergency.matches("[1-9]\\d{9}")) errors.add("Enter a valid 10 digit emergency contact number");
        if (!aadhaar.isEmpty() && !aadhaar.matches("\\d{12}")) errors.add("Aadhaar number must have 12 digits");
        if (!errors.isEmpty()) return Auth.failAll(errors);

        p.put("firstName", name);
        p.put("emailId", email.isEmpty() ? JSONObject.NULL : email);
        p.put("emergencyContactNumber", Auth.orNull(emergency));
        p.put("husbandOrMother", Auth.orNull(req.field("husbandOrMother")));
        p.put("aadharNumber", Auth.orNull(aadhaar));
        String address = Auth.trim(req.field("address"));
        if (!address.isEmpty()) {
            p.put("address", address);
            double lat = number(req.field("latitude"));
            double lng = number(req.field("longitude"));
            if (!Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0)) {
                p.put("latitude", lat);
                p.put("longitude", lng);
            }
            for (JSONObject s : st.rows("states", null, null)) {
                if (address.toLowerCase(Locale.ROOT).contains(s.optString("stateName").toLowerCase(Locale.ROOT))) {
                    p.put("state", State.copy(s));
                }
            }
        }
        p.put("modifiedDate", now());
        return Reply.ok("Profile updated", Profiles.patientView(st, p));
    }

    /** Multipart part "profileImage": a patient's own photo (a lab's or pharmacy's picture for those accounts). */
    static Object upload(Req req) throws JSONException {
        Multipart.Part part = req.part("profileImage");
        if (part == null) part = req.filePart();
        if (part == null || part.bytes.length == 0) return Reply.fail("Choose a picture to upload");
        JSONObject file = req.state.storeFile(part);
        JSONObject p = me(req);
        if (p != null) {
            p.put("photo", file.getString("newFileName"));
        } else {
            JSONObject row = req.state.find("accountPhotos", "loginId", req.account().getString("loginId"));
            if (row == null) {
                row = new JSONObject();
                row.put("loginId", req.account().getString("loginId"));
                req.state.add("accountPhotos", null, row);
            }
            row.put("photo", file.getString("newFileName"));
        }
        file.put("imagePath", "/file/" + file.getString("newFileName"));
        return Reply.ok("Profile picture uploaded", file);
    }

    /** ?patientId= (self or a family member), multipart part "profileImage". */
    static Object uploadMemberImage(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        JSONObject p = ownPatient(req.state, me, req.query("patientId"));
        if (p == null) return Reply.fail("No such family member");
        Multipart.Part part = req.part("profileImage");
        if (part == null) part = req.filePart();
        if (part == null || part.bytes.length == 0) return Reply.fail("Choose a picture to upload");
        JSONObject file = req.state.storeFile(part);
        p.put("photo", file.getString("newFileName"));
        return Reply.ok("Picture of " + p.optString("firstName") + " uploaded", file);
    }

    /** ?type=1 texts the emergency contact, ?type=2 the doctor. */
    static Object sos(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        String mobile;
        if ("2".equals(req.query("type"))) {
            JSONObject doctor = st.find("providers", "providerId", p.opt("providerId"));
            mobile = doctor == null ? null : doctor.getJSONObject("employee").optString("mobile", null);
        } else {
            mobile = p.isNull("emergencyContactNumber") ? null : p.getString("emergencyContactNumber");
        }
        if (blank(mobile)) return Reply.fail("No number to alert");
        st.sms(mobile, "SOS: " + p.optString("firstName") + " (" + p.optString("mobileNumber") + ") needs help urgently.");
        return Reply.ok("Alert sent to " + mobile, mobile);
    }

    // ---- doctors and hospitals ----

    /** A doctor as the patient screens read it: the profile view plus listName. */
    static JSONObject doctorCard(State st, JSONObject provider) throws JSONException {
        JSONObject v = Profiles.providerView(st, provider);
        JSONObject e = provider.optJSONObject("employee");
        v.put("listName", e != null && !e.isNull("listName") ? e.getString("listName") : provider.optString("firstName"));
        return v;
    }

    private static boolean practising(JSONObject provider) {
        JSONArray hs = provider.optJSONArray("hospitalIds");
        return Auth.ACTIVE.equals(provider.optString("status", Auth.ACTIVE)) && hs != null && hs.length() > 0;
    }

    private static boolean worksAt(JSONObject provider, Object hospitalId) {
        JSONArray hs = provider.optJSONArray("hospitalIds");
        for (int i = 0; hs != null && i < hs.length(); i++) {
            if (hospitalId != null && hospitalId != JSONObject.NULL && hs.opt(i).toString().equals(hospitalId.toString())) return true;
        }
        return false;
    }

    /** Dates of a calendar table (DoctorApi's availability / unavailability) for a doctor, from today on. */
    private static List<JSONObject> doctorDates(State st, String table, Object providerId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JSONObject row : st.rows(table, "providerId", providerId)) {
            LocalDate d = day(row.optString("availabilityDate", null));
            if (d != null && !d.isBefore(today)) out.add(row);
        }
        return out;
    }

    /** ?specId= &branchId= (hospital); availableDates[] are the doctor's unavailable days, availables[] its open days. */
    static Object docList(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        JSONObject current = st.find("providers", "providerId", p.opt("providerId"));
        if (current != null && !practising(current)) {
            return Reply.fail("The doctor you linked is not yet registered with any hospital");
        }
        String spec = req.query("specId");
        String branch = req.query("branchId");
        if ("0".equals(branch)) branch = null;
        JSONArray out = new JSONArray();
        for (JSONObject d : st.rows("providers", null, null)) {
            if (!practising(d)) continue;
            if (!blank(spec) && !State.same(d, "specialityId", spec.trim())) continue;
            if (!blank(branch) && !worksAt(d, branch.trim())) continue;
            JSONObject item = new JSONObject();
            item.put("provider", doctorCard(st, d));
            JSONArray off = new JSONArray();
            for (JSONObject u : doctorDates(st, "unavailability", d.get("providerId"))) {
                JSONObject o = new JSONObject();
                o.put("availabilityDate", day(u.getString("availabilityDate")).toString());
                o.put("status", u.opt("status"));
                off.put(o);
            }
            item.put("availableDates", off);
            JSONArray open = new JSONArray();
            for (JSONObject a : doctorDates(st, "availability", d.get("providerId"))) {
                open.put(day(a.getString("availabilityDate")).format(DMY));
            }
            item.put("availables", open);
            out.put(item);
        }
        return Reply.ok("Doctors", out);
    }

    /** Ties the patient to a doctor at a hospital; the pair's encounter (opId) becomes the newest one. */
    static void linkDoctor(State st, JSONObject p, JSONObject provider, Object hospitalId) throws JSONException {
        p.put("providerId", provider.get("providerId"));
        p.put("hospitalId", hospitalId);
        p.put("registerKey", provider.opt("registerKey"));
        JSONObject enc = null;
        for (JSONObject e : st.rows("encounters", "patientId", p.get("patientId"))) {
            if (State.same(e, "providerId", provider.get("providerId")) && State.same(e, "hospitalId", hospitalId)) enc = e;
        }
        if (enc == null) {
            enc = new JSONObject();
            enc.put("patientId", p.get("patientId"));
            enc.put("providerId", provider.get("providerId"));
            enc.put("hospitalId", hospitalId);
            enc.put("creationDate", Auth.today());
            st.add("encounters", "opId", enc);
        } else {
            st.remove("encounters", enc);
            st.list("encounters").put(enc);
        }
    }

    private static Object firstHospital(JSONObject provider, Object preferred) throws JSONException {
        return worksAt(provider, preferred) ? preferred : provider.getJSONArray("hospitalIds").get(0);
    }

    static Object changeDoctor(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        JSONObject d = st.find("providers", "providerId", req.param("providerId"));
        if (d == null) return Reply.fail("No such doctor");
        if (!practising(d)) return Reply.fail("This doctor is not registered with any hospital yet");
        // the app tells the patient that a change of doctor cancels the appointments with the previous one
        for (JSONObject b : st.rows("bookings", "patientId", p.get("patientId"))) {
            if ("active".equals(b.optString("status")) && !State.same(b, "providerId", d.get("providerId"))) DoctorApi.setStatus(b, "cancelled");
        }
        linkDoctor(st, p, d, firstHospital(d, p.opt("hospitalId")));
        JSONObject data = new JSONObject();
        data.put("provider", doctorCard(st, d));
        data.put("hospital", Profiles.hospitalView(st, p.get("hospitalId")));
        return Reply.ok("Your doctor is now " + data.getJSONObject("provider").getString("listName"), data);
    }

    /** A doctor's or a hospital's register key applied to the patient; the error text, or null when done. */
    private static String applyKey(State st, JSONObject p, String key) throws JSONException {
        if (key.isEmpty()) return "Register key is required";
        JSONObject d = st.find("providers", "registerKey", key);
        if (d != null) {
            if (!practising(d)) return "This doctor is not registered with any hospital yet";
            linkDoctor(st, p, d, firstHospital(d, p.opt("hospitalId")));
            return null;
        }
        JSONObject h = st.find("hospitals", "registerKey", key);
        if (h == null) return "Invalid register key";
        if (State.same(p, "hospitalId", h.get("hospitalId"))) return "You are already registered with " + h.optString("hospitalName");
        JSONObject current = st.find("providers", "providerId", p.opt("providerId"));
        if (current != null && worksAt(current, h.get("hospitalId"))) {
            linkDoctor(st, p, current, h.get("hospitalId"));
        } else {
            p.put("hospitalId", h.get("hospitalId"));
            p.put("providerId", JSONObject.NULL);
        }
        return null;
    }

    /** {registerKey}: a hospital's key (keeps the doctor when it works there) or a doctor's key. */
    static Object changeHospital(Req req) throws JSONException {
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        String error = applyKey(req.state, p, Auth.trim(req.field("registerKey")));
        if (error != null) return Reply.fail(error);
        return Reply.ok("Your hospital has been changed", Profiles.hospitalView(req.state, p.opt("hospitalId")));
    }

    /** {mobileNumber, registerKey}, or a doctor to refer: {mobileNumber, prefix (doctor's mobile), bloodGroup (hospital), middleName (doctor)}. */
    static Object link(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        String mobile = Auth.trim(req.field("mobileNumber"));
        if (!mobile.isEmpty() && !mobile.equals(p.optString("mobileNumber"))) return Reply.fail("Mobile number does not match your profile");
        String key = Auth.trim(req.field("registerKey"));
        if (key.isEmpty() && req.field("middleName") != null) {
            String doctor = Auth.trim(req.field("middleName"));
            String doctorMobile = Auth.trim(req.field("prefix"));
            String hospital = Auth.trim(req.field("bloodGroup"));
            if (doctor.isEmpty()) return Reply.fail("Enter the doctor's name");
            if (!doctorMobile.matches("[1-9]\\d{9}")) return Reply.fail("Enter the doctor's 10 digit mobile number");
            JSONObject row = new JSONObject();
            row.put("patientId", p.get("patientId"));
            row.put("doctorName", doctor);
            row.put("doctorMobile", doctorMobile);
            row.put("hospitalName", hospital);
            row.put("creationDate", now());
            st.add("referredDoctors", "referralId", row);
            st.sms(doctorMobile, p.optString("firstName") + " would like to consult you on the app. Register as a doctor to connect.");
            return Reply.ok("Thank you. We will contact " + doctor + " and link you once the doctor registers", row.get("referralId"));
        }
        String error = applyKey(st, p, key);
        if (error != null) return Reply.fail(error);
        JSONObject d = st.find("providers", "providerId", p.opt("providerId"));
        return Reply.ok(d == null ? "Linked to " + Profiles.hospitalView(st, p.get("hospitalId")).optString("hospitalName")
                : "Linked to " + doctorCard(st, d).getString("listName"), p.get("patientId"));
    }

    private static JSONObject doctorEntry(State st, JSONObject d, JSONObject hospital) throws JSONException {
        JSONObject card = doctorCard(st, d);
        JSONObject o = new JSONObject();
        o.put("providerId", d.get("providerId"));
        o.put("listName", card.get("listName"));
        o.put("registerKey", d.opt("registerKey"));
        o.put("qualification", d.opt("qualification"));
        o.put("experience", d.opt("experience"));
        o.put("profileImage", card.opt("imagePath"));
        o.put("hospitalName", hospital == null ? JSONObject.NULL : hospital.opt("hospitalName"));
        String address = hospital == null ? "" : hospital.optString("address");
        java.util.regex.Matcher zip = java.util.regex.Pattern.compile("\\b\\d{6}\\b").matcher(address);
        o.put("address1", address);
        o.put("zipCode", zip.find() ? zip.group() : "");
        return o;
    }

    /** {latitude, longitude}: practising doctors whose nearest hospital is within reach, nearest first. */
    static Object nearbyDoctors(Req req) throws JSONException {
        State st = req.state;
        double lat = number(req.field("latitude"));
        double lng = number(req.field("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.fail("Choose a location");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : st.rows("providers", null, null)) {
            if (!practising(d)) continue;
            JSONObject best = null;
            double bestKm = Double.MAX_VALUE;
            JSONArray hs = d.getJSONArray("hospitalIds");
            for (int i = 0; i < hs.length(); i++) {
                JSONObject h = st.find("hospitals", "hospitalId", hs.get(i));
                if (h == null || Double.isNaN(number(h.opt("latitude")))) continue;
                double km = distanceKm(lat, lng, h.getDouble("latitude"), h.getDouble("longitude"));
                if (km < bestKm) {
                    bestKm = km;
                    best = h;
                }
            }
            if (best == null || bestKm > NEARBY_DOCTOR_KM) continue;
            JSONObject o = doctorEntry(st, d, best);
            o.put("distance", Math.round(bestKm * 10) / 10.0);
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> o.optDouble("distance")));
        return Reply.ok("Doctors near you", new JSONArray(found));
    }

    static Object empanelledDoctors(Req req) throws JSONException {
        State st = req.state;
        JSONArray out = new JSONArray();
        for (JSONObject d : st.rows("providers", null, null)) {
            if (practising(d)) {
                out.put(doctorEntry(st, d, st.find("hospitals", "hospitalId", d.getJSONArray("hospitalIds").get(0))));
            }
        }
        return Reply.ok("Empanelled doctors", out);
    }

    // ---- family members and groups ----

    static JSONObject memberView(State st, JSONObject m) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"patientId", "firstName", "relationship", "dateOfBirth", "gender", "mobileNumber", "groupId"}) {
            v.put(k, m.has(k) ? m.get(k) : JSONObject.NULL);
        }
        Object photo = st.fileRecord(m.isNull("photo") ? null : m.optString("photo"));
        v.put("imageFile", photo);
        v.put("imagePath", photo == JSONObject.NULL ? JSONObject.NULL : "/file/" + ((JSONObject) photo).getString("newFileName"));
        return v;
    }

    /** data{patients[] (the family, or the members of ?groupId), groups[]{patientId, groupId, groupName}}. */
    static Object familyList(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        Object myId = me.get("patientId");
        String groupId = req.query("groupId");
        JSONObject group = null;
        if (!blank(groupId)) {
            group = st.find("patientGroups", "groupId", groupId.trim());
            if (group == null || !State.same(group, "patientId", myId)) return Reply.fail("No such group");
        }
        JSONArray patients = new JSONArray();
        for (JSONObject m : st.rows("patients", "familyOf", myId)) {
            boolean inThisGroup = group == null ? m.isNull("groupId") : State.same(m, "groupId", group.get("groupId"));
            if (inThisGroup) patients.put(memberView(st, m));
        }
        JSONArray groups = new JSONArray();
        for (JSONObject g : st.rows("patientGroups", "patientId", myId)) {
            JSONObject v = State.copy(g);
            int n = 0;
            for (JSONObject m : st.rows("patients", "groupId", g.get("groupId"))) {
                if (State.same(m, "familyOf", myId)) n++;
            }
            v.put("membersCount", n);
            groups.put(v);
        }
        JSONObject data = new JSONObject();
        data.put("patients", patients);
        data.put("groups", groups);
        if (group != null) data.put("group", State.copy(group));
        return Reply.ok(group == null ? "Family members" : "Members of " + group.getString("groupName"), data);
    }

    /** ?groupName= */
    static Object saveGroup(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        String name = Auth.trim(req.field("groupName"));
        if (name.isEmpty()) return Reply.fail("Enter a group name");
        for (JSONObject g : st.rows("patientGroups", "patientId", me.get("patientId"))) {
            if (g.optString("groupName").equalsIgnoreCase(name)) return Reply.fail("A group named " + name + " already exists");
        }
        JSONObject g = new JSONObject();
        g.put("patientId", me.get("patientId"));
        g.put("groupName", name);
        g.put("creationDate", now());
        st.add("patientGroups", "groupId", g);
        return Reply.ok("Group " + name + " created", State.copy(g));
    }

    /**
     * A family member (or a member of one of the caller's groups) added by a patient: {firstName, relationship,
     * dateOfBirth dd-MM-yyyy, gender, mobileNumber?, groupId?}. A member is a patient record of its own, with the
     * family head's doctor and hospital, and no login.
     */
    static Object addMember(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        String name = Auth.trim(req.field("firstName"));
        String relation = Auth.trim(req.field("relationship"));
        String dob = Auth.trim(req.field("dateOfBirth"));
        String mobile = Auth.trim(req.field("mobileNumber"));
        String groupId = req.field("groupId");
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("Name is required");
        if (st.find("relationshipTypes", "relationshipType", relation) == null) errors.add("Choose a relationship");
        LocalDate born = day(dob);
        if (born == null || born.isAfter(LocalDate.now())) errors.add("Enter a valid date of birth");
        if (!mobile.isEmpty() && !mobile.matches("[1-9]\\d{9}")) errors.add("Enter a valid 10 digit mobile number");
        JSONObject group = blank(groupId) ? null : st.find("patientGroups", "groupId", groupId.trim());
        if (!blank(groupId) && (group == null || !State.same(group, "patientId", me.get("patientId")))) errors.add("No such group");
        for (JSONObject m : st.rows("patients", "familyOf", me.get("patientId"))) {
            if (m.optString("firstName").equalsIgnoreCase(name) && born != null && born.equals(day(m.optString("dateOfBirth")))) {
                errors.add(name + " is already a member");
            }
        }
        if (!errors.isEmpty()) return Auth.failAll(errors);

        JSONObject m = new JSONObject();
        m.put("firstName", name);
        m.put("mobileNumber", mobile.isEmpty() ? JSONObject.NULL : mobile);
        m.put("emailId", JSONObject.NULL);
        m.put("familyOf", me.get("patientId"));
        m.put("relationship", relation);
        m.put("dateOfBirth", born.format(DMY));
        m.put("gender", Auth.orNull(req.field("gender")));
        m.put("groupId", group == null ? JSONObject.NULL : group.get("groupId"));
        m.put("patientType", State.copy(me.optJSONObject("patientType")));
        m.put("latitude", me.opt("latitude"));
        m.put("longitude", me.opt("longitude"));
        m.put("providerId", me.opt("providerId"));
        m.put("hospitalId", me.opt("hospitalId"));
        m.put("registerKey", me.opt("registerKey"));
        m.put("photo", JSONObject.NULL);
        m.put("status", Auth.ACTIVE);
        st.add("patients", "patientId", m);
        JSONObject d = st.find("providers", "providerId", me.opt("providerId"));
        if (d != null) linkDoctor(st, m, d, me.opt("hospitalId"));
        return Reply.ok(name + " added", memberView(st, m));
    }

    // ---- notes ----

    static JSONObject noteView(JSONObject n) throws JSONException {
        JSONObject v = State.without(n, "image");
        v.put("imagePath", n.isNull("image") ? JSONObject.NULL : "/file/" + n.getString("image"));
        return v;
    }

    /** Multipart: header, details, notesDate ("dd/MM/yyyy HH:mm" or "d/M/yyyy  H:m"), image?; noteId edits a note. */
    static Object saveNote(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        String details = Auth.trim(req.field("details"));
        LocalDateTime when = dayTime(req.field("notesDate"));
        if (details.isEmpty()) return Reply.fail("Please enter some text");
        if (when == null) return Reply.fail("Choose a valid date and time");
        JSONObject note;
        String id = req.field("noteId");
        if (!blank(id)) {
            note = st.find("notes", "noteId", id.trim());
            if (note == null || !State.same(note, "patientId", me.get("patientId"))) return Reply.fail("No such note");
        } else {
            note = new JSONObject();
            note.put("patientId", me.get("patientId"));
            note.put("image", JSONObject.NULL);
            note.put("creationDate", now());
            st.add("notes", "noteId", note);
        }
        note.put("header", Auth.trim(req.field("header")));
        note.put("details", details);
        note.put("notesDate", when.format(DAY_TIME));
        Multipart.Part image = req.part("image");
        if (image != null && image.fileName != null && image.bytes.length > 0) {
            note.put("image", st.storeFile(image).getString("newFileName"));
        }
        note.put("modifiedDate", now());
        return Reply.ok(blank(id) ? "Note saved" : "Note updated", noteView(note));
    }

    static Object notesList(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        List<JSONObject> notes = req.state.rows("notes", "patientId", me.get("patientId"));
        notes.sort(Comparator.comparing((JSONObject n) -> dayTime(n.optString("notesDate"))).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject n : notes) out.put(noteView(n));
        return Reply.ok("Notes", out);
    }

    static Object deleteNote(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        JSONObject note = req.state.find("notes", "noteId", req.param("noteId"));
        if (note == null || !State.same(note, "patientId", me.get("patientId"))) return Reply.fail("No such note");
        req.state.remove("notes", note);
        return Reply.ok("Note deleted", note.get("noteId"));
    }

    // ---- notifications ----

    /** The patient's notifications and the doctors' messages to it (DoctorApi's messages rows), newest first. */
    private static List<JSONObject> notifications(Req req, JSONObject me) throws JSONException {
        List<JSONObject> rows = req.state.rows("patientNotifications", "patientId", me.get("patientId"));
        for (JSONObject m : req.state.rows("messages", null, null)) {
            JSONArray to = m.optJSONArray("patientIds");
            for (int i = 0; to != null && i < to.length(); i++) {
                if (!to.get(i).toString().equals(me.get("patientId").toString())) continue;
                JSONObject n = new JSONObject();
                n.put("adminMessageId", m.get("messageId"));
                n.put("adminMessageText", m.optString("message"));
                n.put("adminMessageDate", m.opt("creationDate"));
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JSONObject n) -> dayTime(n.optString("adminMessageDate")))
                .thenComparing(n -> n.optLong("adminMessageId")).reversed());
        return rows;
    }

    private static JSONObject notificationView(JSONObject n) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("adminMessageId", n.get("adminMessageId"));
        v.put("adminMessageText", n.get("adminMessageText"));
        v.put("adminMessageDate", n.get("adminMessageDate"));
        return v;
    }

    static Object notifList(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        JSONArray out = new JSONArray();
        for (JSONObject n : notifications(req, me)) out.put(notificationView(n));
        return Reply.ok("Notifications", out);
    }

    static Object latestNotif(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        List<JSONObject> rows = notifications(req, me);
        if (rows.isEmpty()) return Reply.fail("No notifications");
        return Reply.ok("Latest notification", notificationView(rows.get(0)));
    }

    /** The admin's scheduled notices for patients whose time has come, newest first. */
    static Object adminNotifs(Req req) throws JSONException {
        State st = req.state;
        if (me(req) == null) return Reply.fail(PATIENT_ONLY);
        LocalDateTime nowTime = LocalDateTime.now();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : st.rows("adminSchedules", "userType", "Patient")) {
            LocalDateTime at = dayTime(a.optString("adminScheduleDate"));
            if (at != null && !at.isAfter(nowTime)) rows.add(a);
        }
        rows.sort(Comparator.comparing((JSONObject a) -> dayTime(a.optString("adminScheduleDate"))).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject a : rows) {
            JSONObject v = new JSONObject();
            v.put("messageId", a.get("messageId"));
            v.put("adminScheduleText", a.get("adminScheduleText"));
            v.put("adminScheduleDate", a.get("adminScheduleDate"));
            Object file = st.fileRecord(a.isNull("fileName") ? null : a.optString("fileName"));
            if (file instanceof JSONObject) {
                ((JSONObject) file).put("name", a.isNull("fileLabel") ? ((JSONObject) file).get("originalFileName") : a.get("fileLabel"));
            }
            v.put("fileId", file);
            out.put(v);
        }
        return Reply.ok("Notifications", out);
    }

    // ---- refer a friend and the game ----

    /** ?mobile= : invites a friend; the referral bonus is credited once the friend's account is active. */
    static Object saveReferral(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        String mobile = Auth.trim(req.field("mobile")).replaceAll("[^0-9]", "");
        if (mobile.length() > 10 && mobile.startsWith("91")) mobile = mobile.substring(mobile.length() - 10);
        JSONArray errors = new JSONArray();
        if (!mobile.matches("[1-9]\\d{9}")) errors.put("Enter a valid 10 digit mobile number");
        else if (mobile.equals(me.optString("mobileNumber"))) errors.put("You cannot refer yourself");
        else if (st.account(mobile) != null) errors.put(mobile + " is already registered");
        else {
            for (JSONObject r : st.rows("patientReferrals", "mobile", mobile)) {
                if (State.same(r, "patientId", me.get("patientId"))) errors.put("You have already referred " + mobile);
            }
        }
        if (errors.length() > 0) {
            JSONObject o = Reply.fail("Validation Errors");
            o.put("errors", errors);
            return o;
        }
        JSONObject r = new JSONObject();
        r.put("patientId", me.get("patientId"));
        r.put("mobile", mobile);
        r.put("creationDate", now());
        r.put("status", "Invited");
        st.add("patientReferrals", "referralId", r);
        st.sms(mobile, me.optString("firstName") + " invites you to join the app for pregnancy care and video consultations.");
        return Reply.ok("Thank you. An invitation has been sent to " + mobile, r.get("referralId"));
    }

    /** Credits the bonus for every invited friend whose account has become active. */
    private static void settleReferrals(State st, Object patientId) throws JSONException {
        double bonus = number(st.db.getJSONObject("settings").opt("referralAmount"));
        for (JSONObject r : st.rows("patientReferrals", "patientId", patientId)) {
            JSONObject acc = st.account(r.optString("mobile"));
            if (!"Invited".equals(r.optString("status")) || acc == null || !Auth.ACTIVE.equals(acc.optString("status"))) continue;
            r.put("status", "Joined");
            if (bonus > 0) entry(st, patientId, bonus, null, null, "Referral bonus: " + r.getString("mobile") + " joined");
        }
    }

    /** ?score= (40 to 90 in steps of 5): once a day, credited to the wallet. */
    static Object game(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        JSONObject owner = head(st, me);
        int score;
        try {
            score = Integer.parseInt(Auth.trim(req.field("score")));
        } catch (NumberFormatException e) {
            score = -1;
        }
        if (score < 40 || score > 90 || score % 5 != 0) return Reply.fail("Invalid score");
        String today = Auth.today();
        for (JSONObject g : st.rows("gameScores", "patientId", owner.get("patientId"))) {
            if (today.equals(g.optString("date"))) return Reply.fail("You have already played today. Try again tomorrow");
        }
        JSONObject g = new JSONObject();
        g.put("patientId", owner.get("patientId"));
        g.put("score", score);
        g.put("date", today);
        st.add("gameScores", null, g);
        entry(st, owner.get("patientId"), score, null, null, "Spin the wheel: " + score);
        return Reply.ok(score + " Rs have been added to your Wallet", money(wallet(st, owner.get("patientId")).getDouble("balance")));
    }

    // ---- charges and packages ----

    /** The charge rows for an amount, as DoctorApi's serviceCharges makes them: the amount, each chargeTypes row, "Total Amount", "Total Service Charges". */
    static JSONArray charges(State st, String firstName, double amount) throws JSONException {
        JSONArray out = new JSONArray();
        out.put(DoctorApi.charge(firstName, amount));
        double services = 0;
        for (JSONObject t : st.rows("chargeTypes", null, null)) {
            double v = t.optDouble("value", 0);
            double a = "percent".equals(t.optString("type")) ? Math.round(amount * v / 100) : v;
            services += a;
            out.put(DoctorApi.charge(t.optString("chargeName"), a));
        }
        out.put(DoctorApi.charge("Total Amount", amount + services));
        out.put(DoctorApi.charge("Total Service Charges", services));
        return out;
    }

    private static double totalOf(JSONArray charges) throws JSONException {
        for (int i = 0; i < charges.length(); i++) {
            if ("Total Amount".equals(charges.getJSONObject(i).getString("chargeName"))) return number(charges.getJSONObject(i).get("chargeAmount"));
        }
        return 0;
    }

    private static boolean running(JSONObject pkg) {
        LocalDate from = day(pkg.optString("fromDate"));
        LocalDate to = day(pkg.optString("toDate"));
        LocalDate today = LocalDate.now();
        return (from == null || !today.isBefore(from)) && (to == null || !today.isAfter(to));
    }

    private static JSONObject packageDet(State st, JSONObject pkg) throws JSONException {
        JSONObject det = State.without(pkg, "hospitalId", "providerId");
        JSONObject h = Profiles.hospitalView(st, pkg.opt("hospitalId"));
        JSONObject d = st.find("providers", "providerId", pkg.opt("providerId"));
        det.put("hospital", h == null ? JSONObject.NULL : h);
        det.put("provider", d == null ? JSONObject.NULL : doctorCard(st, d));
        return det;
    }

    private static JSONObject hospitalPackageDet(State st, JSONObject pkg) throws JSONException {
        JSONObject det = packageDet(st, pkg);
        JSONObject o = new JSONObject();
        o.put("admPackage", pkg.get("admPackage"));
        o.put("packageDet", det);
        o.put("hospital", det.get("hospital"));
        o.put("provider", det.get("provider"));
        return o;
    }

    /** The packages on offer to a patient: those of its hospital or its doctor that have not ended. */
    static List<JSONObject> offers(State st, JSONObject p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JSONObject pkg : st.rows("packages", null, null)) {
            LocalDate to = day(pkg.optString("toDate"));
            if (to != null && to.isBefore(today)) continue;
            if (State.same(pkg, "hospitalId", p.opt("hospitalId")) || State.same(pkg, "providerId", p.opt("providerId"))) out.add(pkg);
        }
        return out;
    }

    private static List<JSONObject> purchases(State st, Object patientId) throws JSONException {
        return st.rows("patientPackages", "patientId", patientId);
    }

    private static boolean bought(State st, Object patientId, Object admPackage) throws JSONException {
        for (JSONObject b : purchases(st, patientId)) {
            if (State.same(b, "admPackage", admPackage)) return true;
        }
        return false;
    }

    /**
     * The package keys the patient profile carries (for Profiles.patientProfile): hospitalPackageDetails[]
     * {hospitalPackageDet, type (bought), branch (charge rows)}, hospitalPackageDet[] (or null), patientPackageDetails[],
     * purchasedOrders[] (or null).
     */
    static void packageDetails(State st, JSONObject patient, JSONObject data) throws JSONException {
        JSONObject owner = head(st, patient);
        JSONArray offered = new JSONArray();
        JSONArray dets = new JSONArray();
        for (JSONObject pkg : offers(st, owner)) {
            JSONObject hpd = hospitalPackageDet(st, pkg);
            JSONObject o = new JSONObject();
            o.put("hospitalPackageDet", hpd);
            o.put("type", bought(st, owner.get("patientId"), pkg.get("admPackage")));
            o.put("branch", charges(st, "Package Amount", pkg.getDouble("amount")));
            offered.put(o);
            dets.put(hpd);
        }
        data.put("hospitalPackageDetails", offered);
        data.put("hospitalPackageDet", dets.length() > 0 ? dets : JSONObject.NULL);
        JSONArray mine = new JSONArray();
        JSONArray orders = new JSONArray();
        for (JSONObject b : purchases(st, owner.get("patientId"))) {
            JSONObject pkg = st.find("packages", "admPackage", b.get("admPackage"));
            if (pkg == null) continue;
            JSONObject ppd = State.copy(b);
            ppd.put("packageDet", hospitalPackageDet(st, pkg));
            ppd.put("running", running(pkg));
            JSONObject o = new JSONObject();
            o.put("patientPackageDetails", ppd);
            o.put("branch", charges(st, "Package Amount", pkg.getDouble("amount")));
            mine.put(o);
            orders.put(ppd);
        }
        data.put("patientPackageDetails", mine);
        data.put("purchasedOrders", orders.length() > 0 ? orders : JSONObject.NULL);
    }

    // ---- wallet ----

    static JSONObject wallet(State st, Object patientId) throws JSONException {
        JSONObject w = st.find("wallets", "patientId", patientId);
        if (w == null) {
            w = new JSONObject();
            w.put("patientId", patientId);
            w.put("balance", 0);
            st.add("wallets", null, w);
        }
        return w;
    }

    /** A wallet movement (positive credits, negative debits) and its transaction row; tele is a telemedicineId or null. */
    private static JSONObject entry(State st, Object patientId, double change, Object paytm, Object tele, String note) throws JSONException {
        JSONObject w = wallet(st, patientId);
        double balance = w.optDouble("balance", 0) + change;
        w.put("balance", money(balance));
        JSONObject t = new JSONObject();
        t.put("patientId", patientId);
        t.put("orderId", JSONObject.NULL);
        t.put("chargeAmount", money(Math.abs(change)));
        t.put("paymentAmount", money(Math.abs(change)));
        t.put("creationDate", now());
        t.put("walletBalance", money(balance));
        t.put("paytmTransactionId", paytm == null ? JSONObject.NULL : paytm);
        JSONObject telemedicine = null;
        if (tele != null && tele != JSONObject.NULL) {
            telemedicine = new JSONObject();
            telemedicine.put("telemedicineId", tele);
        }
        t.put("webTelemedicineId", telemedicine == null ? JSONObject.NULL : telemedicine);
        t.put("note", note);
        return st.add("transactions", "transactionId", t);
    }

    /** The wallet balance of the patient (a member's family head pays). */
    static double balance(State st, Object patientId) throws JSONException {
        JSONObject owner = head(st, st.find("patients", "patientId", patientId));
        if (owner == null) return 0;
        settleReferrals(st, owner.get("patientId"));
        return wallet(st, owner.get("patientId")).optDouble("balance", 0);
    }

    static Object walletBalance(Req req) throws JSONException {
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        return Reply.ok("Wallet balance", money(balance(req.state, me.get("patientId"))));
    }

    /** All transactions, newest first, in a page object (?pageNumber&pageSize narrow it). */
    static Object transactions(Req req) throws JSONException {
        State st = req.state;
        JSONObject me = me(req);
        if (me == null) return Reply.fail(PATIENT_ONLY);
        JSONObject owner = head(st, me);
        settleReferrals(st, owner.get("patientId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : st.rows("transactions", "patientId", owner.get("patientId"))) rows.add(State.without(t, "note"));
        Collections.reverse(rows);
        if (req.query("pageSize") == null) {
            JSONObject o = new JSONObject();
            o.put("content", new JSONArray(rows));
            o.put("totalPages", 1);
            o.put("totalElements", rows.size());
            o.put("number", 1);
            o.put("size", rows.size());
            o.put("numberOfElements", rows.size());
            o.put("first", true);
            o.put("last", true);
            return o;
        }
        return Reply.page(rows, req);
    }

    // ---- Paytm orders ----

    private static JSONObject merchant(State st) throws JSONException {
        return st.list("paytmMerchant").getJSONObject(0);
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject paytmStatus(String status, String respmsg) throws JSONException {
        JSONObject s = new JSONObject();
        boolean ok = "TXN_SUCCESS".equals(status);
        boolean pending = "PENDING".equals(status);
        s.put("paytmTransactionStatusId", ok ? 1 : pending ? 3 : 2);
        s.put("paytmTransactionStatus", status);
        s.put("description", ok ? "Success" : pending ? "Pending" : "Failed");
        s.put("respmsg", respmsg == null ? JSONObject.NULL : respmsg);
        JSONObject p = new JSONObject();
        p.put("status", s);
        return p;
    }

    /**
     * ?patientId= [&packageId=] (a wallet top-up or a package purchase) or ?providerId=&hospitalId= (a doctor's PRO
     * upgrade), body {TXN_AMOUNT}: opens a pending order and answers the Paytm order fields. The app shows its error
     * toast for an empty answer, so a refused order is answered with {}.
     */
    static Object checksum(Req req) throws JSONException {
        State st = req.state;
        double amount = number(req.field("TXN_AMOUNT"));
        if (Double.isNaN(amount) || amount <= 0) return new JSONObject();
        amount = Math.round(amount * 100) / 100.0;
        JSONObject order = new JSONObject();
        order.put("patientId", JSONObject.NULL);
        order.put("providerId", JSONObject.NULL);
        order.put("hospitalId", JSONObject.NULL);
        order.put("packageId", JSONObject.NULL);
        JSONObject owner = null;
        String providerId = req.query("providerId");
        if (providerId != null) {
            JSONObject d = Profiles.providerOf(st, req.account());
            if (d == null || !State.same(d, "providerId", providerId.trim())) return new JSONObject();
            if (!worksAt(d, req.query("hospitalId"))) return new JSONObject();
            order.put("providerId", d.get("providerId"));
            order.put("hospitalId", Long.valueOf(req.query("hospitalId").trim()));
        } else {
            JSONObject p = ownPatient(st, me(req), req.query("patientId"));
            if (p == null) return new JSONObject();
            owner = head(st, p);
            order.put("patientId", owner.get("patientId"));
            String packageId = req.query("packageId");
            if (!blank(packageId) && !"0".equals(packageId.trim())) {
                JSONObject pkg = st.find("packages", "admPackage", packageId.trim());
                if (pkg == null || !offers(st, owner).contains(pkg)) return new JSONObject();
                double total = totalOf(charges(st, "Package Amount", pkg.getDouble("amount")));
                if (amount != total && amount != pkg.getDouble("amount")) return new JSONObject();
                order.put("packageId", pkg.get("admPackage"));
            }
        }
        JSONObject m = merchant(st);
        long seq = 100001;
        for (JSONObject o : st.rows("paytmOrders", null, null)) {
            try {
                seq = Math.max(seq, Long.parseLong(o.getString("orderId").replaceAll("\\D", "")) + 1);
            } catch (NumberFormatException e) {
                // an order id without digits takes no part in the numbering
            }
        }
        String orderId = "ORD" + seq;
        String txnAmount = String.format(Locale.ROOT, "%.2f", amount);
        order.put("orderId", orderId);
        order.put("amount", money(amount));
        order.put("txnToken", hmac(m.getString("merchantKey"), m.getString("mid") + "|" + orderId + "|" + txnAmount));
        order.put("status", "PENDING");
        order.put("txnId", JSONObject.NULL);
        order.put("respmsg", JSONObject.NULL);
        order.put("creationDate", now());
        st.add("paytmOrders", null, order);
        if (owner != null) {
            JSONObject t = new JSONObject();
            t.put("patientId", owner.get("patientId"));
            t.put("orderId", orderId);
            t.put("chargeAmount", JSONObject.NULL);
            t.put("paymentAmount", money(amount));
            t.put("creationDate", now());
            t.put("walletBalance", money(wallet(st, owner.get("patientId")).optDouble("balance", 0)));
            JSONObject paytm = paytmStatus("PENDING", null);
            paytm.put("paytmTransactionId", orderId);
            t.put("paytmTransactionId", paytm);
            t.put("webTelemedicineId", JSONObject.NULL);
            st.add("transactions", "transactionId", t);
        }
        JSONObject o = new JSONObject();
        o.put("ORDER_ID", orderId);
        o.put("MID", m.getString("mid"));
        o.put("txnToken", order.getString("txnToken"));
        o.put("TXN_AMOUNT", txnAmount);
        o.put("CALLBACK_URL", m.getString("callbackUrl") + "?ORDER_ID=" + orderId);
        return o;
    }

    /** ?patientId= : the page the wallet screen shows for a chosen family member. */
    static Object paytmCheck(Req req) throws JSONException {
        State st = req.state;
        JSONObject p = st.find("patients", "patientId", req.query("patientId") == null ? null : req.query("patientId").trim());
        if (p == null) return Reply.html(404, "<!DOCTYPE html><html><body><p>No such patient</p></body></html>");
        JSONObject owner = head(st, p);
        double balance = balance(st, owner.get("patientId"));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>Wallet</title></head><body><h3>").append(esc(p.optString("firstName"))).append("</h3>");
        if (owner != p) sb.append("<p>Paid from the wallet of ").append(esc(owner.optString("firstName"))).append("</p>");
        sb.append("<p>Available balance: ").append(money(balance)).append(" Rs</p>");
        for (JSONObject b : purchases(st, owner.get("patientId"))) {
            JSONObject pkg = st.find("packages", "admPackage", b.get("admPackage"));
            if (pkg != null && running(pkg)) {
                sb.append("<p>Package: ").append(esc(pkg.optString("packageName"))).append(" (till ").append(esc(pkg.optString("toDate"))).append(")</p>");
            }
        }
        return Reply.html(200, sb.append("</body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- pregnancy dashboard and the calendar ----

    /** Days since the first day of the last period (from firstDateOfLastPeriod, else dueDate - 280 days), or -1. */
    private static long pregnancyDays(JSONObject p) {
        LocalDate lmp = day(p.optString("firstDateOfLastPeriod", null));
        if (lmp == null) {
            LocalDate due = day(p.optString("dueDate", null));
            if (due != null) lmp = due.minusDays(280);
        }
        if (lmp == null) return -1;
        long days = ChronoUnit.DAYS.between(lmp, LocalDate.now());
        return days < 0 || days > 300 ? -1 : days;
    }

    static Object weeklyData(Req req) throws JSONException {
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        long days = pregnancyDays(p);
        if (days < 0) return Reply.fail("No pregnancy dates in your profile");
        long week = days / 7 + 1;
        for (JSONObject w : req.state.rows("pregnancyWeeks", null, null)) {
            if (w.getLong("fromWeek") <= week && week <= w.getLong("toWeek")) {
                JSONObject data = new JSONObject();
                data.put("weekId", week);
                data.put("description", w.get("description"));
                data.put("imagePath", w.get("imagePath"));
                return Reply.ok("Week " + week, data);
            }
        }
        return Reply.fail("No notes for week " + week);
    }

    static Object pregnancyData(Req req) throws JSONException {
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        long days = pregnancyDays(p);
        if (days < 0) return Reply.fail("No pregnancy dates in your profile");
        long weeks = days / 7;
        JSONObject data = new JSONObject();
        data.put("trimester", String.valueOf(weeks < 13 ? 1 : weeks < 27 ? 2 : 3));
        data.put("weekAndDays", weeks + (weeks == 1 ? " week" : " weeks") + " and " + days % 7 + (days % 7 == 1 ? " day" : " days"));
        data.put("days", String.valueOf(days));
        data.put("week", String.valueOf(weeks));
        return Reply.ok("Pregnancy", data);
    }

    private static Object zodiac(State st, LocalDate d) throws JSONException {
        String md = String.format(Locale.ROOT, "%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
        JSONObject sign = null;
        for (JSONObject z : st.rows("zodiacSigns", null, null)) {
            String from = z.getString("from");
            String to = z.getString("to");
            boolean in = from.compareTo(to) <= 0 ? md.compareTo(from) >= 0 && md.compareTo(to) <= 0
                    : md.compareTo(from) >= 0 || md.compareTo(to) <= 0;
            if (in) sign = z;
        }
        if (sign == null) return Reply.fail("No zodiac sign for " + d);
        JSONObject stone = st.find("birthStones", "month", d.getMonthValue());
        List<String> sameDay = new ArrayList<>();
        List<String> sameSign = new ArrayList<>();
        for (JSONObject f : st.rows("famousBirthdays", null, null)) {
            String fd = f.getString("day");
            if (fd.equals(md)) sameDay.add(f.getString("name"));
            String from = sign.getString("from");
            String to = sign.getString("to");
            boolean in = from.compareTo(to) <= 0 ? fd.compareTo(from) >= 0 && fd.compareTo(to) <= 0
                    : fd.compareTo(from) >= 0 || fd.compareTo(to) <= 0;
            if (in) sameSign.add(f.getString("name"));
        }
        JSONObject data = new JSONObject();
        data.put("date", d.format(DMY));
        data.put("zodiacName", sign.get("zodiacName"));
        data.put("birthColour", sign.get("birthColour"));
        data.put("birthStone", stone == null ? JSONObject.NULL : stone.get("birthStone"));
        data.put("famousPersonalities", String.join(", ", sameDay.isEmpty() ? sameSign : sameDay));
        return Reply.ok("Zodiac", data);
    }

    /** {date} as d-M-yyyy */
    static Object zodiacOfDate(Req req) throws JSONException {
        LocalDate d = day(req.param("date"));
        if (d == null) return Reply.fail("Invalid date");
        return zodiac(req.state, d);
    }

    static Object zodiacOfDueDate(Req req) throws JSONException {
        JSONObject p = me(req);
        if (p == null) return Reply.fail(PATIENT_ONLY);
        LocalDate due = day(p.optString("dueDate", null));
        if (due == null) return Reply.fail("No due date in your profile");
        return zodiac(req.state, due);
    }

    // ---- near-by places ----

    /**
     * The places of a type as one flat shape. Affiliated: the enrolled facilities (RecordsApi's facilities) that are one
     * of the app's hospitals, labs or pharmacies; not affiliated: the other enrolled ones and the places data. uniqueId
     * is a number (its digits) or null, as the list reads it with getInt.
     */
    private static List<JSONObject> facilities(State st, String type, boolean affiliated) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : st.rows("facilities", "facilityType", type)) {
            boolean ours = !f.isNull("hospitalId") || !f.isNull("labId") || !f.isNull("pharmacyId");
            if (ours != affiliated) continue;
            JSONObject v = new JSONObject();
            for (String k : new String[]{"facilityId", "facilityType", "facilityName", "address1", "address2", "cityName", "stateCode",
                    "zipCode", "contactNumber", "email", "latitude", "longitude"}) {
                v.put(k, f.has(k) ? f.get(k) : "");
            }
            String digits = f.optString("uniqueId").replaceAll("\\D", "");
            v.put("uniqueId", digits.isEmpty() ? JSONObject.NULL : (Object) Long.valueOf(digits));
            out.add(v);
        }
        if (!affiliated) {
            for (JSONObject pl : st.rows("nearbyPlaces", "facilityType", type)) out.add(State.without(pl, "images", "coupons"));
        }
        return out;
    }

    /**
     * {isAffiliated 0 (affiliated, as the enrolled facilities store it) / 1, latitude, longitude}: hospitals answer flat rows; labs [{lab{facility}}] and pharmacies
     * [{pharm{facility}}] with facility{facilityName, facilityId, facilityAddress{...}}; nearest first.
     */
    static Object nearby(Req req, String type) throws JSONException {
        State st = req.state;
        double lat = number(req.field("latitude"));
        double lng = number(req.field("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.fail("Location is required");
        boolean affiliated = "0".equals(Auth.trim(req.field("isAffiliated")));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : facilities(st, type, affiliated)) {
            if (Double.isNaN(number(f.opt("latitude"))) || Double.isNaN(number(f.opt("longitude")))) continue;
            double km = distanceKm(lat, lng, number(f.opt("latitude")), number(f.opt("longitude")));
            if (km <= NEARBY_KM) {
                f.put("distance", Math.round(km * 10) / 10.0);
                found.add(f);
            }
        }
        found.sort(Comparator.comparingDouble(f -> f.optDouble("distance")));
        JSONArray out = new JSONArray();
        for (JSONObject f : found) {
            if ("Hospital".equals(type)) {
                f.put("isAffiliated", affiliated ? 0 : 1);
                out.put(f);
                continue;
            }
            JSONObject facility = new JSONObject();
            facility.put("facilityId", f.get("facilityId"));
            facility.put("facilityName", f.get("facilityName"));
            facility.put("uniqueId", f.opt("uniqueId"));
            JSONObject address = new JSONObject();
            for (String k : new String[]{"latitude", "longitude", "contactNumber", "email", "address1", "address2", "cityName", "stateCode", "zipCode"}) {
                address.put(k, f.opt(k));
            }
            facility.put("facilityAddress", address);
            JSONObject inner = new JSONObject();
            inner.put("facility", facility);
            inner.put("distance", f.get("distance"));
            JSONObject o = new JSONObject();
            o.put("Laboratory".equals(type) ? "lab" : "pharm", inner);
            out.put(o);
        }
        return Reply.ok(out.length() + " found", out);
    }

    private static JSONArray fileList(State st, JSONArray names) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) {
            Object f = st.fileRecord(names.optString(i));
            if (f instanceof JSONObject) out.put(f);
        }
        return out;
    }

    /** {facilityId}: a place's photos and coupons (an enrolled facility has none). */
    static Object facility(Req req) throws JSONException {
        State st = req.state;
        String id = req.param("facilityId");
        JSONObject place = st.find("nearbyPlaces", "facilityId", id);
        JSONObject data;
        if (place != null) {
            data = State.without(place, "images", "coupons");
            data.put("images", fileList(st, place.optJSONArray("images")));
            JSONArray coupons = new JSONArray();
            JSONArray cs = place.optJSONArray("coupons");
            for (int i = 0; cs != null && i < cs.length(); i++) {
                JSONObject c = new JSONObject();
                c.put("couponCode", cs.getJSONObject(i).get("couponCode"));
                c.put("couponImage", fileList(st, cs.getJSONObject(i).optJSONArray("couponImage")));
                coupons.put(c);
            }
            data.put("coupons", coupons);
        } else {
            JSONObject f = st.find("facilities", "facilityId", id);
            if (f == null) return Reply.fail("No such facility");
            data = State.without(f, "services");
            data.put("images", new JSONArray());
            data.put("coupons", new JSONArray());
        }
        return Reply.ok(data.optString("facilityName"), data);
    }

    // ---- the super admin's patient list ----

    /** ?pageNumber &pageSize &name= (part of the name or mobile): the registered patients, for the super admin. */
    static Object allPatients(Req req) throws JSONException {
        State st = req.state;
        if (!"Super Admin User".equals(req.account().getString("userType"))) return Reply.fail("Not available for user type " + req.account().getString("userType"));
        String q = Auth.trim(req.query("name")).toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : st.rows("patients", null, null)) {
            if (!p.isNull("familyOf")) continue;
            if (!q.isEmpty() && !p.optString("firstName").toLowerCase(Locale.ROOT).contains(q) && !p.optString("mobileNumber").contains(q)) continue;
            rows.add(Profiles.patientView(st, p));
        }
        return Reply.page(rows, req);
    }
}
