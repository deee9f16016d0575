package standin.backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Backend stand-in: the role profiles read after login, and the views of patients, doctors and hospitals other areas reuse. */
final class Profiles {

    private Profiles() {
    }

    static void register(Routes r) {
        r.add("GET", "/api/patient/profile", Routes.SESSION, Profiles::patientProfile);
        r.add("GET", "/api/provider/profile", Routes.SESSION, Profiles::providerProfile);
        r.add("GET", "/api/providerSupport/profile", Routes.SESSION, Profiles::supportProfile);
        r.add("POST", "/api/providerSupport/edit", Routes.SESSION, Profiles::supportEdit);
        r.add("GET", "/api/lab/profile", Routes.SESSION, Profiles::labProfile);
        r.add("GET", "/api/pharm/profile", Routes.SESSION, Profiles::pharmProfile);
    }

    // ---- lookups from an account ----

    /** The patient an account acts for: its own record, or for Patient_Support the supported patient. */
    static JSONObject patientOf(State st, JSONObject acc) throws JSONException {
        if (acc == null) return null;
        if (acc.has("patientId")) return st.find("patients", "patientId", acc.opt("patientId"));
        if (acc.has("patientSupportId")) {
            JSONObject s = st.find("patientSupports", "patientSupportId", acc.opt("patientSupportId"));
            return s == null ? null : st.find("patients", "patientId", s.opt("patientId"));
        }
        return null;
    }

    static JSONObject providerOf(State st, JSONObject acc) throws JSONException {
        return acc == null ? null : st.find("providers", "providerId", acc.opt("providerId"));
    }

    /** Rejects a session whose user type is not one of the given ones (null when it is allowed). */
    static JSONObject notFor(Req req, String... types) throws JSONException {
        String t = req.account().getString("userType");
        for (String x : types) {
            if (x.equals(t)) return null;
        }
        return Reply.fail("Not available for user type " + t);
    }

    // ---- views ----

    static JSONObject hospitalView(State st, Object hospitalId) throws JSONException {
        return State.copy(st.find("hospitals", "hospitalId", hospitalId));
    }

    /** A doctor as the app reads it: the stored row plus specialityType, profilePictureFile and imagePath. */
    static JSONObject providerView(State st, JSONObject p) throws JSONException {
        if (p == null) return null;
        JSONObject v = State.without(p, "profilePicture");
        JSONObject spec = st.find("specialities", "specialityId", p.opt("specialityId"));
        v.put("specialityType", spec == null ? JSONObject.NULL : State.copy(spec));
        Object pic = st.fileRecord(p.isNull("profilePicture") ? null : p.optString("profilePicture"));
        v.put("profilePictureFile", pic);
        v.put("imagePath", pic == JSONObject.NULL ? JSONObject.NULL : "/file/" + ((JSONObject) pic).getString("newFileName"));
        JSONObject employee = p.optJSONObject("employee");
        if (!v.has("listName") && employee != null) v.put("listName", employee.opt("listName"));
        return v;
    }

    /** A patient with doctor, hospital, photo (imageFile/imagePath) and appointments[{encounter{opId…}}]. */
    static JSONObject patientView(State st, JSONObject p) throws JSONException {
        JSONObject v = State.without(p, "photo");
        JSONObject doctor = providerView(st, st.find("providers", "providerId", p.opt("providerId")));
        v.put("doctor", doctor == null ? JSONObject.NULL : doctor);
        JSONObject hospital = hospitalView(st, p.opt("hospitalId"));
        v.put("hospital", hospital == null ? JSONObject.NULL : hospital);
        Object photo = st.fileRecord(p.isNull("photo") ? null : p.optString("photo"));
        v.put("imageFile", photo);
        v.put("imagePath", photo == JSONObject.NULL ? JSONObject.NULL : "/file/" + ((JSONObject) photo).getString("newFileName"));
        v.put("searchIndex", v.get("imagePath"));
        JSONArray appointments = new JSONArray();
        List<JSONObject> encs = st.rows("encounters", "patientId", p.opt("patientId"));
        for (int i = encs.size() - 1; i >= 0; i--) {
            JSONObject a = new JSONObject();
            a.put("encounter", State.copy(encs.get(i)));
            appointments.put(a);
        }
        v.put("appointments", appointments);
        return v;
    }

    /** Bookings in state "active" for the key (patientId or providerId). */
    static int activeAppointments(State st, String key, Object id) throws JSONException {
        int n = 0;
        for (JSONObject b : st.rows("bookings", key, id)) {
            if ("active".equalsIgnoreCase(b.optString("status"))) n++;
        }
        return n;
    }

    // ---- handlers ----

    static Object patientProfile(Req req) throws JSONException {
        JSONObject no = notFor(req, "Patient", "Gynec", "Patient_Support");
        if (no != null) return no;
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject p = patientOf(st, acc);
        JSONObject data = new JSONObject();
        if (p != null) {
            data.put("patients", patientView(st, p));
            data.put("activeAppointments", activeAppointments(st, "patientId", p.opt("patientId")));
            PatientApi.packageDetails(st, p, data);
        } else {
            JSONObject s = st.find("patientSupports", "patientSupportId", acc.opt("patientSupportId"));
            JSONObject v = new JSONObject();
            v.put("patientId", JSONObject.NULL);
            v.put("firstName", s == null ? JSONObject.NULL : s.opt("name"));
            v.put("mobileNumber", acc.getString("loginId"));
            v.put("emailId", acc.opt("email"));
            v.put("emergencyContactNumber", JSONObject.NULL);
            v.put("doctor", JSONObject.NULL);
            v.put("hospital", JSONObject.NULL);
            v.put("appointments", new JSONArray());
            data.put("patients", v);
            data.put("activeAppointments", 0);
        }
        if (acc.has("patientSupportId")) {
            data.put("patientSupport", State.copy(st.find("patientSupports", "patientSupportId", acc.opt("patientSupportId"))));
        }
        data.put("referralAmount", st.db.getJSONObject("settings").opt("referralAmount"));
        JSONArray branch = new JSONArray();
        for (JSONObject h : st.rows("hospitals", null, null)) {
            JSONObject b = new JSONObject();
            b.put("branchId", h.get("hospitalId"));
            b.put("branchName", h.get("hospitalName"));
            b.put("branchLocation", h.opt("address"));
            branch.put(b);
        }
        data.put("branch", branch);
        return Reply.ok("Patient profile", data);
    }

    static Object providerProfile(Req req) throws JSONException {
        JSONObject no = notFor(req, "Provider");
        if (no != null) return no;
        State st = req.state;
        JSONObject p = providerOf(st, req.account());
        if (p == null) return Reply.fail("No doctor profile for this account");
        JSONObject data = new JSONObject();
        data.put("provider", providerView(st, p));
        JSONArray hospitals = new JSONArray();
        JSONArray ids = p.optJSONArray("hospitalIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject h = hospitalView(st, ids.get(i));
            if (h != null) hospitals.put(h);
        }
        data.put("hospitals", hospitals);
        data.put("activeAppointments", activeAppointments(st, "providerId", p.opt("providerId")));
        return Reply.ok("Doctor profile", data);
    }

    static JSONObject supportData(State st, JSONObject s) throws JSONException {
        JSONObject v = State.copy(s);
        JSONObject doctor = st.find("providers", "providerId", s.opt("providerId"));
        if (doctor != null) {
            JSONObject d = new JSONObject();
            d.put("providerId", doctor.get("providerId"));
            d.put("listName", doctor.getJSONObject("employee").opt("listName"));
            v.put("provider", d);
        } else {
            v.put("provider", JSONObject.NULL);
        }
        JSONObject data = new JSONObject();
        data.put("providerSupport", v);
        data.put("listName", s.opt("name"));
        data.put("providerId", s.opt("providerId"));
        return data;
    }

    static Object supportProfile(Req req) throws JSONException {
        JSONObject no = notFor(req, "Provider_Support");
        if (no != null) return no;
        JSONObject s = req.state.find("providerSupports", "providerSupportId", req.account().opt("providerSupportId"));
        if (s == null) return Reply.fail("No assistant profile for this account");
        return Reply.ok("Assistant profile", supportData(req.state, s));
    }

    /** {listName, sex "0"/"1"} */
    static Object supportEdit(Req req) throws JSONException {
        JSONObject no = notFor(req, "Provider_Support");
        if (no != null) return no;
        JSONObject s = req.state.find("providerSupports", "providerSupportId", req.account().opt("providerSupportId"));
        if (s == null) return Reply.fail("No assistant profile for this account");
        String name = Auth.trim(req.field("listName"));
        String sex = Auth.trim(req.field("sex"));
        if (name.isEmpty()) return Reply.fail("Name is required");
        if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) return Reply.fail("Gender must be 0 or 1");
        s.put("name", name);
        if (!sex.isEmpty()) s.put("gender", sex);
        return Reply.ok("Profile updated", supportData(req.state, s));
    }

    static Object labProfile(Req req) throws JSONException {
        JSONObject no = notFor(req, "Lab");
        if (no != null) return no;
        JSONObject lab = req.state.find("labs", "labId", req.account().opt("labId"));
        if (lab == null) return Reply.fail("No lab profile for this account");
        JSONObject data = State.copy(lab);
        JSONObject h = hospitalView(req.state, lab.opt("hospitalId"));
        data.put("hospital", h == null ? JSONObject.NULL : h);
        return Reply.ok("Lab profile", data);
    }

    static Object pharmProfile(Req req) throws JSONException {
        JSONObject no = notFor(req, "Pharmacy");
        if (no != null) return no;
        JSONObject ph = req.state.find("pharmacies", "pharmacyId", req.account().opt("pharmacyId"));
        if (ph == null) return Reply.fail("No pharmacy profile for this account");
        JSONObject data = State.copy(ph);
        JSONObject h = hospitalView(req.state, ph.opt("hospitalId"));
        data.put("hospital", h == null ? JSONObject.NULL : h);
        return Reply.ok("Pharmacy profile", data);
    }
}
