package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Backend stand-in: the EMR (vitals, prescriptions, history answers and forms, lab orders, uploaded files), prescriptions
 * and lab orders forwarded to pharmacies and labs, the lab and pharmacy screens, and facility enrollment.
 */
final class RecordsApi {

    static final int LAB_FILES = 4;
    static final int PRESCRIPTION_FILES = 5;
    static final String[] CHECK_SECTIONS = {"Physical disabilities", "family Medical history", "Occupational details", "Social Habits"};
    static final String[] DETAIL_SECTIONS = {"Major illness", "Major surgeries", "Drug Allergies"};
    static final String RECEIVED = "received";
    static final String COMPLETED = "completed";

    private RecordsApi() {
    }

    static void register(Routes r) {
        r.add("GET", "/api/encounter/opDetails/{patientId}", Routes.SESSION, RecordsApi::opDetails);
        r.add("GET", "/api/encounter/op/{patientId}", Routes.SESSION, RecordsApi::allRecords);
        r.add("GET", "/api/encounter/op/file/{patientId}/{category}", Routes.SESSION, RecordsApi::files);
        r.add("GET", "/api/providerSupport/op/vitalSign/{patientId}", Routes.SESSION, RecordsApi::supportVitals);
        r.add("GET", "/api/providerSupport/op/file/{patientId}", Routes.SESSION, RecordsApi::supportFiles);
        r.add("POST", "/api/encounter/op/vitalSign", Routes.SESSION, RecordsApi::addVital);
        r.add("POST", "/api/providerSupport/op/vitalSign", Routes.SESSION, RecordsApi::addVital);
        r.add("DELETE", "/api/encounter/op/{opId}/vitals/{date}", Routes.SESSION, RecordsApi::deleteVitals);
        r.add("POST", "/api/encounter/op/{opId}/prescription", Routes.SESSION, RecordsApi::addPrescription);
        r.add("POST", "/api/encounter/op/{opId}/order/{orderId}", Routes.SESSION, RecordsApi::addLabOrder);
        r.add("POST", "/api/provider/report/{category}", Routes.SESSION, RecordsApi::uploadFiles);
        r.add("POST", "/api/providerSupport/op/report", Routes.SESSION, RecordsApi::uploadSupportFiles);
        r.add("DELETE", "/api/encounter/opDetails/order/{fileLinkId}/image", Routes.SESSION, RecordsApi::deleteFile);
        r.add("POST", "/api/encounter/opDetails/{patientId}/medicalHistory/{questionId}", Routes.SESSION, RecordsApi::addAnswer);

        r.add("POST", "/api/encounter/op/{patientId}/saveForm", Routes.SESSION, RecordsApi::saveForm);
        r.add("POST", "/api/encounter/op/{patientId}/editForm", Routes.SESSION, RecordsApi::saveForm);
        r.add("GET", "/api/encounter/op/{patientId}/formDetails", Routes.SESSION, RecordsApi::formDetails);
        r.add("GET", "/api/encounter/op/{patientId}/deleteList", Routes.SESSION, RecordsApi::deleteList);
        // the app's section adapters send this DELETE without the session cookie
        r.add("DELETE", "/api/encounter/op/{patientId}/delete", Routes.PUBLIC, RecordsApi::deleteHistory);
        r.add("DELETE", "/api/encounter/op/{opId}/deleteForm", Routes.SESSION, RecordsApi::deleteForm);

        r.add("GET", "/api/pharm/pharmacyList", Routes.SESSION, RecordsApi::pharmacyList);
        r.add("GET", "/api/lab/labList", Routes.SESSION, RecordsApi::labList);
        r.add("POST", "/api/encounter/op/presc/{pharmacyId}/{id}/{type}", Routes.SESSION, RecordsApi::forwardToPharmacy);
        r.add("POST", "/api/encounter/op/lab/{id}/{type}/{labId}", Routes.SESSION, RecordsApi::forwardToLab);

        r.add("GET", "/api/lab/orders/{status}/pageList", Routes.SESSION, RecordsApi::labOrders);
        r.add("GET", "/api/lab/ordersImages/{status}/pageList", Routes.SESSION, RecordsApi::labOrderImages);
        r.add("POST", "/api/lab/report/{encLabLinkId}", Routes.SESSION, RecordsApi::labReport);
        r.add("POST", "/api/lab/edit", Routes.SESSION, RecordsApi::labEdit);
        r.add("GET", "/api/lab/notif/pageList", Routes.SESSION, RecordsApi::labNotifications);
        r.add("GET", "/api/pharm/presc/{status}/pageList", Routes.SESSION, RecordsApi::pharmPrescriptions);
        r.add("GET", "/api/pharm/prescImages/{status}/pageList", Routes.SESSION, RecordsApi::pharmPrescriptionImages);
        r.add("POST", "/api/pharm/report/{encPharmLinkId}", Routes.SESSION, RecordsApi::pharmDelivered);
        r.add("POST", "/api/pharm/edit", Routes.SESSION, RecordsApi::pharmEdit);
        r.add("GET", "/api/pharm/notif/pageList", Routes.SESSION, RecordsApi::pharmNotifications);

        r.add("GET", "/api/lab/validate", Routes.PUBLIC, RecordsApi::validateFacility);
        r.add("GET", "/api/lab/details", Routes.PUBLIC, RecordsApi::facilityDetails);
        r.add("POST", "/api/lab/create", Routes.PUBLIC, req -> enroll(req, "Hospital"));
        r.add("POST", "/api/lab/createPharm", Routes.PUBLIC, req -> enroll(req, "Pharmacy"));
        r.add("POST", "/api/lab/createLab", Routes.PUBLIC, req -> enroll(req, "Laboratory"));
        r.add("GET", "/api/form/{facilityId}", Routes.PUBLIC, req -> facilityPage(req, "Hospital"));
        r.add("GET", "/api/labform/{facilityId}", Routes.PUBLIC, req -> facilityPage(req, "Laboratory"));
        r.add("GET", "/api/pharmform/{facilityId}", Routes.PUBLIC, req -> facilityPage(req, "Pharmacy"));
    }

    // ---- who is asking, and for whom ----

    static boolean isPatientSide(JSONObject acc) throws JSONException {
        String t = acc.getString("userType");
        return t.equals("Patient") || t.equals("Gynec") || t.equals("Patient_Support");
    }

    /** The doctor an account works for: its own for Provider, the assistant's doctor for Provider_Support. */
    static Object providerIdOf(State st, JSONObject acc) throws JSONException {
        if (acc.has("providerId")) return acc.opt("providerId");
        if (acc.has("providerSupportId")) {
            JSONObject s = st.find("providerSupports", "providerSupportId", acc.opt("providerSupportId"));
            return s == null ? null : s.opt("providerId");
        }
        return null;
    }

    /** The name the app shows as "created by" for prescriptions, files and lab orders (the patient side compares its first name). */
    static String nameOf(State st, JSONObject acc) throws JSONException {
        if (isPatientSide(acc)) {
            JSONObject p = Profiles.patientOf(st, acc);
            if (p != null) return p.optString("firstName");
        }
        JSONObject row = null;
        String key = null;
        if (acc.has("providerId")) {
            row = st.find("providers", "providerId", acc.opt("providerId"));
            if (row != null && row.optJSONObject("employee") != null) return row.getJSONObject("employee").optString("listName");
            key = "firstName";
        } else if (acc.has("providerSupportId")) {
            row = st.find("providerSupports", "providerSupportId", acc.opt("providerSupportId"));
            key = "name";
        } else if (acc.has("labId")) {
            row = st.find("labs", "labId", acc.opt("labId"));
            key = "labName";
        } else if (acc.has("pharmacyId")) {
            row = st.find("pharmacies", "pharmacyId", acc.opt("pharmacyId"));
            key = "pharmacyName";
        }
        if (row != null && !row.isNull(key)) return row.getString(key);
        return acc.optString("name", acc.getString("loginId"));
    }

    /** Whether the account may see and add to the patient's records: the patient's own side, the treating doctor and assistant. */
    static boolean mayAccess(State st, JSONObject acc, Object patientId) throws JSONException {
        JSONObject p = st.find("patients", "patientId", patientId);
        if (p == null) return false;
        if (isPatientSide(acc)) {
            JSONObject own = Profiles.patientOf(st, acc);
            return own != null && (State.same(own, "patientId", patientId) || sameFamily(st, own, p));
        }
        if ("Super Admin User".equals(acc.getString("userType"))) return true;
        Object providerId = providerIdOf(st, acc);
        if (providerId == null) return false;
        if (State.same(p, "providerId", providerId)) return true;
        for (JSONObject e : st.rows("encounters", "patientId", patientId)) {
            if (State.same(e, "providerId", providerId)) return true;
        }
        return false;
    }

    /** One family: family members name the main patient in familyOf. */
    static boolean sameFamily(State st, JSONObject own, JSONObject other) throws JSONException {
        Object a = own.isNull("familyOf") ? own.opt("patientId") : own.opt("familyOf");
        Object b = other.isNull("familyOf") ? other.opt("patientId") : other.opt("familyOf");
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** The patient and encounter a write goes to: ?opId= (an encounter) or ?patId= (a patient); null when it may not. */
    static JSONObject target(Req req, String opId, String patId) throws JSONException {
        State st = req.state;
        JSONObject t = new JSONObject();
        if (given(opId)) {
            JSONObject enc = st.find("encounters", "opId", opId.trim());
            if (enc == null) return null;
            t.put("opId", enc.get("opId"));
            t.put("patientId", enc.get("patientId"));
        } else if (given(patId)) {
            JSONObject p = st.find("patients", "patientId", patId.trim());
            if (p == null) return null;
            t.put("opId", JSONObject.NULL);
            t.put("patientId", p.get("patientId"));
        } else {
            return null;
        }
        return mayAccess(st, req.account(), t.get("patientId")) ? t : null;
    }

    static boolean given(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equals(s.trim());
    }

    /** The latest encounter of the patient, or null. */
    static Object latestOpId(State st, Object patientId) throws JSONException {
        Object op = null;
        for (JSONObject e : st.rows("encounters", "patientId", patientId)) op = e.get("opId");
        return op;
    }

    static JSONObject patientBrief(State st, Object patientId) throws JSONException {
        JSONObject p = st.find("patients", "patientId", patientId);
        if (p == null) return null;
        JSONObject b = new JSONObject();
        b.put("patientId", p.get("patientId"));
        b.put("firstName", p.opt("firstName"));
        b.put("mobileNumber", p.opt("mobileNumber"));
        return b;
    }

    static Object encounterBrief(Object opId) throws JSONException {
        if (opId == null || opId == JSONObject.NULL) return JSONObject.NULL;
        return new JSONObject().put("opId", opId);
    }

    static Object supportBrief(State st, Object providerSupportId) throws JSONException {
        JSONObject s = providerSupportId == null ? null : st.find("providerSupports", "providerSupportId", providerSupportId);
        if (s == null) return JSONObject.NULL;
        JSONObject b = new JSONObject();
        b.put("providerSupportId", s.get("providerSupportId"));
        b.put("name", s.opt("name"));
        b.put("mobile", s.opt("mobile"));
        return b;
    }

    static Object orNull(Object o) {
        return o == null ? JSONObject.NULL : o;
    }

    /** Live rows of a table for a patient, newest first. */
    static List<JSONObject> newestFirst(State st, String table, Object patientId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : st.rows(table, "patientId", patientId)) {
            if (!row.optBoolean("deleted")) out.add(row);
        }
        Collections.reverse(out);
        return out;
    }

    /** A page of rows; no rows gives totalPages 0, which the lab and pharmacy lists take as "empty". */
    static JSONObject page(List<JSONObject> rows, Req req) throws JSONException {
        JSONObject p = Reply.page(rows, req);
        if (rows.isEmpty()) p.put("totalPages", 0);
        return p;
    }

    // ---- views ----

    static JSONObject vitalView(State st, JSONObject v) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("encounterVitalsignId", v.get("encounterVitalsignId"));
        o.put("value1", v.get("value1"));
        o.put("creationDate", v.get("creationDate"));
        o.put("createdBy", v.get("createdBy"));
        o.put("vitalsign", orNull(State.copy(st.find("vitals", "vitalSignId", v.opt("vitalSignId")))));
        o.put("providerSupport", supportBrief(st, v.opt("providerSupportId")));
        o.put("encounter", encounterBrief(v.opt("opId")));
        return o;
    }

    static JSONObject prescriptionView(State st, JSONObject p) throws JSONException {
        JSONObject drug = p.isNull("drugId") ? null : State.copy(st.find("drugs", "drugId", p.opt("drugId")));
        if (drug == null) {
            drug = new JSONObject();
            drug.put("drugId", JSONObject.NULL);
            drug.put("drugName", p.opt("drugName"));
        }
        JSONObject o = new JSONObject();
        o.put("prescriptionId", p.get("prescriptionId"));
        o.put("createdBy", p.get("createdBy"));
        o.put("issuedDate", p.get("issuedDate"));
        o.put("noOfDays", p.getInt("noOfDays"));
        o.put("drug", drug);
        o.put("quantity", p.opt("specialInstructions"));
        o.put("prescriptionPath", p.opt("specialInstructions"));
        o.put("specialInstructions", p.opt("specialInstructions"));
        o.put("dosageCategory", orNull(State.copy(st.find("dosages", "dosageCategoryId", p.opt("dosageCategoryId")))));
        o.put("perOral", orNull(State.copy(st.find("perOrals", "perOralId", p.opt("perOralId")))));
        o.put("patient", orNull(patientBrief(st, p.get("patientId"))));
        o.put("encounter", encounterBrief(p.opt("opId")));
        return o;
    }

    static JSONObject categoryOf(State st, Object orderId) throws JSONException {
        for (JSONObject c : st.rows("orderCategories", null, null)) {
            JSONArray ids = c.optJSONArray("orderIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (String.valueOf(ids.get(i)).equals(String.valueOf(orderId))) return State.without(c, "orderIds");
            }
        }
        JSONObject c = new JSONObject();
        c.put("orderCategoryId", 0);
        c.put("categoryName", "General");
        return c;
    }

    static JSONObject orderView(State st, JSONObject o) throws JSONException {
        JSONObject test = st.find("labTests", "orderId", o.opt("orderId"));
        JSONObject order = new JSONObject();
        order.put("orderId", o.get("orderId"));
        String comments = o.isNull("comments") ? "" : o.optString("comments");
        order.put("name", !comments.isEmpty() ? comments : test == null ? JSONObject.NULL : test.opt("name"));
        order.put("orderCategory", categoryOf(st, o.get("orderId")));
        JSONObject v = new JSONObject();
        v.put("encounterOrderId", o.get("encounterOrderId"));
        v.put("creationDate", o.get("creationDate"));
        v.put("createdBy", o.get("createdBy"));
        v.put("comments", orNull(o.opt("comments")));
        v.put("order", order);
        v.put("patient", orNull(patientBrief(st, o.get("patientId"))));
        v.put("encounter", encounterBrief(o.opt("opId")));
        return v;
    }

    static Object uploadedFile(State st, String newFileName, Object creationDate) throws JSONException {
        Object rec = st.fileRecord(newFileName);
        if (rec instanceof JSONObject) ((JSONObject) rec).put("creationDate", creationDate);
        return rec;
    }

    static JSONObject fileView(State st, JSONObject f) throws JSONException {
        JSONObject category = new JSONObject();
        category.put("fileCategoryId", f.get("fileCategoryId"));
        category.put("fileCategory", f.getInt("fileCategoryId") == LAB_FILES ? "Lab Orders" : "Prescriptions");
        JSONObject o = new JSONObject();
        o.put("encounterFileLinkId", f.get("encounterFileLinkId"));
        o.put("fileCategory", category);
        o.put("uploadedFile", uploadedFile(st, f.getString("newFileName"), f.get("creationDate")));
        o.put("fileTitle", orNull(f.opt("fileTitle")));
        o.put("createdBy", f.get("createdBy"));
        o.put("providerSupport", supportBrief(st, f.opt("providerSupportId")));
        o.put("patient", orNull(patientBrief(st, f.get("patientId"))));
        o.put("encounter", encounterBrief(f.opt("opId")));
        return o;
    }

    static JSONArray vitalsOf(State st, Object patientId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject v : newestFirst(st, "vitalsRecords", patientId)) a.put(vitalView(st, v));
        return a;
    }

    static JSONArray prescriptionsOf(State st, Object patientId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : newestFirst(st, "prescriptions", patientId)) a.put(prescriptionView(st, p));
        return a;
    }

    static JSONArray ordersOf(State st, Object patientId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : newestFirst(st, "labOrders", patientId)) a.put(orderView(st, o));
        return a;
    }

    static JSONArray answersOf(State st, Object patientId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject h : newestFirst(st, "historyAnswers", patientId)) {
            JSONObject v = State.without(h, "patientId", "questionId");
            v.put("question", orNull(State.copy(st.find("questions", "questionId", h.opt("questionId")))));
            a.put(v);
        }
        return a;
    }

    static JSONArray filesOf(State st, Object patientId, int category) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject f : newestFirst(st, "encounterFiles", patientId)) {
            if (f.getInt("fileCategoryId") == category) a.put(fileView(st, f));
        }
        return a;
    }

    /** Lab reports sent back against the patient's forwarded lab orders. */
    static JSONArray labLinksOf(State st, Object patientId) throws JSONException {
        JSONArray a = new JSONArray();
        List<JSONObject> links = st.rows("labLinks", "patientId", patientId);
        Collections.reverse(links);
        for (JSONObject l : links) {
            if (l.isNull("encounterOrderId") || l.isNull("reportFile")) continue;
            JSONObject lab = st.find("labs", "labId", l.opt("labId"));
            JSONObject v = new JSONObject();
            v.put("encLabLinkId", l.get("encLabLinkId"));
            v.put("encOrderId", orderView(st, st.find("labOrders", "encounterOrderId", l.get("encounterOrderId"))));
            v.put("fileId", st.fileRecord(l.getString("reportFile")));
            v.put("creationDate", l.get("reportDate"));
            v.put("createdBy", lab == null ? JSONObject.NULL : lab.opt("labName"));
            a.put(v);
        }
        return a;
    }

    // ---- EMR reads ----

    static JSONObject noAccess(Req req, String patientId) throws JSONException {
        if (!mayAccess(req.state, req.account(), patientId)) return Reply.fail("No access to the records of patient " + patientId);
        return null;
    }

    /** ?type=vitals|prescriptions|medicalHistory|orders; each under the key the screens read. */
    static Object opDetails(Req req) throws JSONException {
        String id = req.param("patientId");
        JSONObject no = noAccess(req, id);
        if (no != null) return no;
        State st = req.state;
        String type = Auth.trim(req.query("type"));
        JSONObject o = Reply.ok("Records", null);
        if (type.isEmpty() || type.equals("vitals")) o.put("vitalSigns", vitalsOf(st, id));
        if (type.isEmpty() || type.equals("prescriptions")) o.put("prescriptions", prescriptionsOf(st, id));
        if (type.isEmpty() || type.equals("medicalHistory")) o.put("medicalHistory", answersOf(st, id));
        if (type.isEmpty() || type.equals("orders")) o.put("orders", ordersOf(st, id));
        return o;
    }

    static Object allRecords(Req req) throws JSONException {
        String id = req.param("patientId");
        JSONObject no = noAccess(req, id);
        if (no != null) return no;
        State st = req.state;
        JSONObject o = Reply.ok("Records", null);
        o.put("vitalSigns", vitalsOf(st, id));
        o.put("prescriptions", prescriptionsOf(st, id));
        o.put("medicalHistory", answersOf(st, id));
        o.put("orders", ordersOf(st, id));
        o.put("labLink", labLinksOf(st, id));
        return o;
    }

    /** Uploaded files of one category (4 lab orders, 5 prescriptions), and for 4 the reports labs sent back. */
    static Object files(Req req) throws JSONException {
        String id = req.param("patientId");
        JSONObject no = noAccess(req, id);
        if (no != null) return no;
        int category;
        try {
            category = Integer.parseInt(req.param("category"));
        } catch (NumberFormatException e) {
            return Reply.fail("Unknown file category " + req.param("category"));
        }
        JSONArray files = filesOf(req.state, id, category);
        JSONObject o = Reply.ok("Files", null);
        o.put("encounterFiles", files);
        o.put("encounterFiles1", files);
        o.put("labLink", category == LAB_FILES ? labLinksOf(req.state, id) : new JSONArray());
        return o;
    }

    static Object supportVitals(Req req) throws JSONException {
        String id = req.param("patientId");
        JSONObject no = noAccess(req, id);
        if (no != null) return no;
        JSONObject o = Reply.ok("Vital signs", null);
        o.put("vitalSigns", vitalsOf(req.state, id));
        return o;
    }

    static Object supportFiles(Req req) throws JSONException {
        String id = req.param("patientId");
        JSONObject no = noAccess(req, id);
        if (no != null) return no;
        JSONObject o = Reply.ok("Files", null);
        o.put("encounterFiles1", filesOf(req.state, id, PRESCRIPTION_FILES));
        return o;
    }

    // ---- EMR writes ----

    /** ?opId= or ?patId=; {vitalSignId, value}. */
    static Object addVital(Req req) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONObject t = target(req, req.query("opId"), req.query("patId"));
        if (t == null) return Reply.fail("No access to this patient's records");
        JSONObject body = req.json();
        JSONObject vital = st.find("vitals", "vitalSignId", body.opt("vitalSignId"));
        if (vital == null) return Reply.fail("Select a vital sign");
        Object raw = body.opt("value");
        try {
            Double.parseDouble(String.valueOf(raw));
        } catch (RuntimeException e) {
            return Reply.fail("Enter the value as a number");
        }
        JSONObject v = new JSONObject();
        v.put("patientId", t.get("patientId"));
        v.put("opId", t.get("opId"));
        v.put("vitalSignId", vital.get("vitalSignId"));
        v.put("value1", String.valueOf(raw));
        v.put("creationDate", Auth.today());
        v.put("createdBy", acc.getString("loginId"));
        v.put("providerSupportId", acc.has("providerSupportId") ? acc.get("providerSupportId") : JSONObject.NULL);
        st.add("vitalsRecords", "encounterVitalsignId", v);
        JSONObject o = Reply.ok(vital.getString("vitalSign") + " saved", null);
        o.put("vitalSigns", new JSONArray().put(vitalView(st, v)));
        return o;
    }

    /** Removes the vital signs of the encounter's patient recorded on that date. */
    static Object deleteVitals(Req req) throws JSONException {
        State st = req.state;
        JSONObject t = target(req, req.param("opId"), null);
        if (t == null) return Reply.fail("No access to this patient's records");
        int n = 0;
        for (JSONObject v : st.rows("vitalsRecords", "patientId", t.get("patientId"))) {
            if (!v.optBoolean("deleted") && v.optString("creationDate").equals(req.param("date"))) {
                v.put("deleted", true);
                n++;
            }
        }
        return n == 0 ? Reply.fail("No vital signs on " + req.param("date")) : Reply.ok(n + " vital sign(s) deleted", null);
    }

    /** {prescriptionId:-1, drugId | drugName, perOralId, noOfDays, specialInstructions, dosageCategoryId}. */
    static Object addPrescription(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Provider");
        if (no != null) return no;
        State st = req.state;
        JSONObject t = target(req, req.param("opId"), null);
        if (t == null) return Reply.fail("No access to encounter " + req.param("opId"));
        JSONObject body = req.json();
        List<String> errors = new ArrayList<>();
        JSONObject drug = body.isNull("drugId") ? null : st.find("drugs", "drugId", body.opt("drugId"));
        String drugName = body.isNull("drugName") ? "" : body.optString("drugName").trim();
        if (!body.isNull("drugId") && drug == null) errors.add("Unknown drug");
        if (body.isNull("drugId") && (drugName.isEmpty() || drugName.equals("null"))) errors.add("Enter the drug name");
        JSONObject perOral = st.find("perOrals", "perOralId", body.opt("perOralId"));
        if (perOral == null) errors.add("Select how the drug is taken");
        if (!body.isNull("dosageCategoryId") && st.find("dosages", "dosageCategoryId", body.opt("dosageCategoryId")) == null) {
            errors.add("Select the frequency");
        }
        int days = body.optInt("noOfDays", -1);
        if (days < 0) errors.add("Enter the number of days");
        if (!errors.isEmpty()) return Auth.failAll(errors);

        JSONObject p = new JSONObject();
        p.put("patientId", t.get("patientId"));
        p.put("opId", t.get("opId"));
        p.put("providerId", providerIdOf(st, req.account()));
        p.put("drugId", drug == null ? JSONObject.NULL : drug.get("drugId"));
        p.put("drugName", drug == null ? drugName : drug.get("drugName"));
        p.put("perOralId", perOral.get("perOralId"));
        p.put("noOfDays", days);
        p.put("specialInstructions", Auth.trim(body.isNull("specialInstructions") ? null : body.optString("specialInstructions")));
        p.put("dosageCategoryId", body.isNull("dosageCategoryId") ? JSONObject.NULL : body.get("dosageCategoryId"));
        p.put("issuedDate", Auth.today());
        p.put("createdBy", nameOf(st, req.account()));
        st.add("prescriptions", "prescriptionId", p);
        JSONArray list = new JSONArray();
        for (JSONObject x : newestFirst(st, "prescriptions", t.get("patientId"))) {
            if (State.same(x, "opId", t.get("opId"))) list.put(prescriptionView(st, x));
        }
        return Reply.ok("Prescription added", new JSONObject().put("prescriptions", list));
    }

    /** The order is a lab test id; "Other" takes its name from ?comments=. Answers the encounter's orders, newest first, at the top level. */
    static Object addLabOrder(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Provider");
        if (no != null) return no;
        State st = req.state;
        JSONObject t = target(req, req.param("opId"), null);
        if (t == null) return Reply.fail("No access to encounter " + req.param("opId"));
        JSONObject test = st.find("labTests", "orderId", req.param("orderId"));
        if (test == null) return Reply.fail("Select a lab test");
        String comments = Auth.trim(req.query("comments"));
        if ("Other".equals(test.optString("name")) && comments.isEmpty()) return Reply.fail("Enter the lab test name");
        JSONObject o = new JSONObject();
        o.put("patientId", t.get("patientId"));
        o.put("opId", t.get("opId"));
        o.put("providerId", providerIdOf(st, req.account()));
        o.put("orderId", test.get("orderId"));
        o.put("comments", comments.isEmpty() ? JSONObject.NULL : comments);
        o.put("creationDate", Auth.today());
        o.put("createdBy", nameOf(st, req.account()));
        st.add("labOrders", "encounterOrderId", o);
        JSONArray list = new JSONArray();
        for (JSONObject x : newestFirst(st, "labOrders", t.get("patientId"))) {
            if (State.same(x, "opId", t.get("opId"))) list.put(orderView(st, x));
        }
        JSONObject out = Reply.ok("Lab order added", null);
        out.put("orders", list);
        return out;
    }

    static JSONObject storeFiles(Req req, JSONObject t, int category) throws JSONException {
        State st = req.state;
        JSONObject acc = req.account();
        JSONArray data = new JSONArray();
        for (Multipart.Part part : req.parts()) {
            if (part.fileName == null) continue;
            JSONObject rec = st.storeFile(part);
            JSONObject f = new JSONObject();
            f.put("patientId", t.get("patientId"));
            f.put("opId", t.get("opId"));
            f.put("fileCategoryId", category);
            f.put("newFileName", rec.getString("newFileName"));
            f.put("fileTitle", rec.getString("originalFileName"));
            f.put("creationDate", Auth.today());
            f.put("createdBy", nameOf(st, acc));
            f.put("uploadedBy", acc.getString("loginId"));
            f.put("providerSupportId", acc.has("providerSupportId") ? acc.get("providerSupportId") : JSONObject.NULL);
            st.add("encounterFiles", "encounterFileLinkId", f);
            data.put(fileView(st, f));
        }
        if (data.length() == 0) return Reply.fail("Select a file to upload");
        return Reply.ok(data.length() + " file(s) uploaded successfully", data);
    }

    /** Multipart, any number of file parts; category 4 lab orders or 5 prescriptions; ?opId= or ?patId=. */
    static Object uploadFiles(Req req) throws JSONException {
        int category;
        try {
            category = Integer.parseInt(req.param("category"));
        } catch (NumberFormatException e) {
            category = 0;
        }
        if (category != LAB_FILES && category != PRESCRIPTION_FILES) return Reply.fail("Unknown file category " + req.param("category"));
        JSONObject t = target(req, req.query("opId"), req.query("patId"));
        if (t == null) return Reply.fail("No access to this patient's records");
        return storeFiles(req, t, category);
    }

    static Object uploadSupportFiles(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Provider_Support");
        if (no != null) return no;
        JSONObject t = target(req, req.query("opId"), null);
        if (t == null) return Reply.fail("No access to encounter " + req.query("opId"));
        return storeFiles(req, t, PRESCRIPTION_FILES);
    }

    /** Deletes an upload of the caller's own. */
    static Object deleteFile(Req req) throws JSONException {
        State st = req.state;
        JSONObject f = st.find("encounterFiles", "encounterFileLinkId", req.param("fileLinkId"));
        if (f == null || f.optBoolean("deleted")) return Reply.fail("No such file");
        if (!mayAccess(st, req.account(), f.get("patientId"))) return Reply.fail("No access to this patient's records");
        if (!req.account().getString("loginId").equals(f.optString("uploadedBy"))) return Reply.fail("Only your own uploads can be deleted");
        f.put("deleted", true);
        return Reply.ok("Record Deleted Successfully", null);
    }

    /** ?answer=&answerDate= */
    static Object addAnswer(Req req) throws JSONException {
        State st = req.state;
        String patientId = req.param("patientId");
        JSONObject no = noAccess(req, patientId);
        if (no != null) return no;
        JSONObject q = st.find("questions", "questionId", req.param("questionId"));
        if (q == null) return Reply.fail("Select a question");
        String answer = Auth.trim(req.query("answer"));
        if (answer.isEmpty()) return Reply.fail("Enter the answer");
        String date = Auth.trim(req.query("answerDate"));
        JSONObject h = new JSONObject();
        h.put("patientId", st.find("patients", "patientId", patientId).get("patientId"));
        h.put("questionId", q.get("questionId"));
        h.put("answer", answer);
        h.put("dateOfAnswer", date.isEmpty() ? Auth.today() : date);
        h.put("creationDate", Auth.today());
        h.put("createdBy", req.account().getString("loginId"));
        st.add("historyAnswers", "encounterMedhistoryQuestionId", h);
        return Reply.ok("History saved", null);
    }

    // ---- history forms: check-box sections (historyId) and row sections (formId) ----

    static boolean isCheckSection(String s) {
        for (String x : CHECK_SECTIONS) if (x.equals(s)) return true;
        return false;
    }

    static boolean isDetailSection(String s) {
        for (String x : DETAIL_SECTIONS) if (x.equals(s)) return true;
        return false;
    }

    static JSONObject historyView(JSONObject h) throws JSONException {
        JSONObject v = new JSONObject();
        if (h.getBoolean("check")) {
            v.put("historyId", h.get("recordId"));
            v.put("details", h.opt("details"));
            v.put("isCheck", h.getBoolean("isCheck"));
        } else {
            v.put("formId", h.get("recordId"));
            v.put("historyDetails", orNull(h.opt("historyDetails")));
            v.put("fromDate", orNull(h.opt("fromDate")));
            v.put("toDate", orNull(h.opt("toDate")));
            v.put("details", orNull(h.opt("details")));
        }
        v.put("formDetails", h.get("formDetails"));
        v.put("creationDate", h.get("creationDate"));
        v.put("modifiedDate", h.get("modifiedDate"));
        v.put("encounter", encounterBrief(h.opt("opId")));
        return v;
    }

    static String text(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key).trim();
    }

    /** saveForm?type=add and editForm?type=<section>: {medicalHistory:[{formDetails, details, isCheck}], medicalHistoryDetails:[{formDetails, historyDetails, fromDate, toDate, details, formId}]}. */
    static Object saveForm(Req req) throws JSONException {
        State st = req.state;
        String patientId = req.param("patientId");
        JSONObject no = noAccess(req, patientId);
        if (no != null) return no;
        Object pid = st.find("patients", "patientId", patientId).get("patientId");
        String type = Auth.trim(req.query("type"));
        JSONObject body = req.json();
        JSONArray checks = body.optJSONArray("medicalHistory");
        JSONArray details = body.optJSONArray("medicalHistoryDetails");
        List<String> errors = new ArrayList<>();
        for (int i = 0; checks != null && i < checks.length(); i++) {
            JSONObject c = checks.getJSONObject(i);
            if (!isCheckSection(text(c, "formDetails"))) errors.add("Unknown history section " + text(c, "formDetails"));
            else if (text(c, "details").isEmpty()) errors.add("Missing option in " + text(c, "formDetails"));
        }
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            if (!isDetailSection(text(d, "formDetails"))) errors.add("Unknown history section " + text(d, "formDetails"));
            long formId = d.optLong("formId", 0);
            if (formId != 0) {
                JSONObject row = st.find("historyRecords", "recordId", formId);
                if (row == null || row.optBoolean("deleted") || !State.same(row, "patientId", pid)) errors.add("No history entry " + formId);
            }
        }
        if (!type.equals("add") && !isCheckSection(type) && !isDetailSection(type)) errors.add("Unknown history section " + type);
        if ((checks == null || checks.length() == 0) && (details == null || details.length() == 0)) errors.add("Nothing to save");
        if (!errors.isEmpty()) return Auth.failAll(errors);

        String today = Auth.today();
        Object opId = orNull(latestOpId(st, pid));
        int saved = 0;
        for (int i = 0; checks != null && i < checks.length(); i++) {
            JSONObject c = checks.getJSONObject(i);
            JSONObject row = null;
            for (JSONObject h : st.rows("historyRecords", "patientId", pid)) {
                if (h.getBoolean("check") && !h.optBoolean("deleted") && text(h, "formDetails").equals(text(c, "formDetails"))
                        && text(h, "details").equals(text(c, "details"))) row = h;
            }
            boolean isCheck = c.optBoolean("isCheck");
            if (row == null) {
                row = newHistoryRow(pid, opId, true, text(c, "formDetails"), today, req);
                row.put("details", text(c, "details"));
                row.put("isCheck", isCheck);
                st.add("historyRecords", "recordId", row);
                saved++;
            } else if (row.getBoolean("isCheck") != isCheck) {
                row.put("isCheck", isCheck);
                row.put("modifiedDate", today);
                saved++;
            }
        }
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            long formId = d.optLong("formId", 0);
            if (formId == 0 && text(d, "historyDetails").isEmpty() && text(d, "details").isEmpty()) continue;
            JSONObject row = formId == 0 ? null : st.find("historyRecords", "recordId", formId);
            if (row == null) {
                row = newHistoryRow(pid, opId, false, text(d, "formDetails"), today, req);
                st.add("historyRecords", "recordId", row);
            }
            row.put("historyDetails", d.isNull("historyDetails") ? JSONObject.NULL : text(d, "historyDetails"));
            row.put("fromDate", d.isNull("fromDate") ? JSONObject.NULL : text(d, "fromDate"));
            row.put("toDate", d.isNull("toDate") ? JSONObject.NULL : text(d, "toDate"));
            row.put("details", text(d, "details"));
            row.put("modifiedDate", today);
            saved++;
        }
        return Reply.ok(saved == 0 ? "No changes to save" : "History saved successfully", null);
    }

    static JSONObject newHistoryRow(Object pid, Object opId, boolean check, String section, String today, Req req) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("patientId", pid);
        row.put("opId", opId);
        row.put("check", check);
        row.put("formDetails", section);
        row.put("creationDate", today);
        row.put("modifiedDate", today);
        row.put("createdBy", req.account().getString("loginId"));
        row.put("deleted", false);
        return row;
    }

    /** One entry with the live rows; the *Log arrays carry them with their ids for the edit screen. */
    static Object formDetails(Req req) throws JSONException {
        State st = req.state;
        String patientId = req.param("patientId");
        JSONObject no = noAccess(req, patientId);
        if (no != null) return no;
        JSONArray checks = new JSONArray();
        JSONArray details = new JSONArray();
        for (JSONObject h : st.rows("historyRecords", "patientId", patientId)) {
            if (h.optBoolean("deleted")) continue;
            (h.getBoolean("check") ? checks : details).put(historyView(h));
        }
        JSONArray data = new JSONArray();
        if (checks.length() > 0 || details.length() > 0) {
            JSONObject form = new JSONObject();
            form.put("medicalHistory", checks);
            form.put("medicalHistoryDetails", details);
            form.put("medicalHistoryLog", new JSONArray(checks.toString()));
            form.put("medicalHistoryDetailsLog", new JSONArray(details.toString()));
            data.put(form);
        }
        return Reply.ok(data.length() == 0 ? "No history recorded" : "History", data);
    }

    /** ?type=<section>: the deleted rows of that section (a type cut at a space by an unencoded URL still matches). */
    static Object deleteList(Req req) throws JSONException {
        State st = req.state;
        String patientId = req.param("patientId");
        JSONObject no = noAccess(req, patientId);
        if (no != null) return no;
        String type = Auth.trim(req.query("type"));
        JSONArray checks = new JSONArray();
        JSONArray details = new JSONArray();
        for (JSONObject h : st.rows("historyRecords", "patientId", patientId)) {
            if (!h.optBoolean("deleted") || type.isEmpty() || !h.getString("formDetails").startsWith(type)) continue;
            (h.getBoolean("check") ? checks : details).put(historyView(h));
        }
        JSONObject entry = new JSONObject();
        entry.put("medicalHistoryLog", checks);
        entry.put("medicalHistoryDetailsLog", details);
        return Reply.ok("Deleted history", new JSONArray().put(entry));
    }

    static Object deleteHistory(Req req) throws JSONException {
        State st = req.state;
        String patientId = req.param("patientId");
        if (req.session != null && !mayAccess(st, req.account(), patientId)) return Reply.fail("No access to the records of patient " + patientId);
        boolean check = req.query("historyId") != null;
        String id = check ? req.query("historyId") : req.query("formId");
        JSONObject row = id == null ? null : st.find("historyRecords", "recordId", id.trim());
        if (row == null || row.optBoolean("deleted") || !State.same(row, "patientId", patientId) || row.getBoolean("check") != check) {
            return Reply.fail("No such history entry");
        }
        row.put("deleted", true);
        row.put("modifiedDate", Auth.today());
        return Reply.ok("Record deleted", null);
    }

    /** ?creationDate=yyyy-MM-dd: deletes the history form the encounter's patient filled that day. */
    static Object deleteForm(Req req) throws JSONException {
        State st = req.state;
        JSONObject t = target(req, req.param("opId"), null);
        if (t == null) return Reply.fail("No access to encounter " + req.param("opId"));
        String date = Auth.trim(req.query("creationDate"));
        int n = 0;
        for (JSONObject h : st.rows("historyRecords", "patientId", t.get("patientId"))) {
            if (!h.optBoolean("deleted") && h.optString("creationDate").equals(date)) {
                h.put("deleted", true);
                h.put("modifiedDate", Auth.today());
                n++;
            }
        }
        return n == 0 ? Reply.fail("No history form of " + date) : Reply.ok("History deleted", null);
    }

    // ---- forwarding to pharmacies and labs ----

    static Object pharmacyList(Req req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : req.state.rows("pharmacies", "hospitalId", req.query("hospitalId"))) out.put(State.copy(p));
        return Reply.ok(out.length() == 0 ? "No pharmacies in this hospital" : "Pharmacies", out);
    }

    static Object labList(Req req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject l : req.state.rows("labs", "hospitalId", req.query("hospitalId"))) out.put(State.copy(l));
        return Reply.ok(out.length() == 0 ? "No labs in this hospital" : "Labs", out);
    }

    static void notifyFacility(State st, String key, Object id, String type, String text) throws JSONException {
        JSONObject n = new JSONObject();
        n.put(key, id);
        n.put("type", type);
        n.put("adminMessageText", text);
        n.put("adminMessageDate", Auth.today());
        st.add("facilityNotifications", "notifId", n);
    }

    /** The item a forward names: a prescription / lab order (type presc / order) or an uploaded file (type image). */
    static JSONObject forwardedItem(State st, String type, String id) throws JSONException {
        JSONObject row;
        if (type.equals("presc")) row = st.find("prescriptions", "prescriptionId", id);
        else if (type.equals("order")) row = st.find("labOrders", "encounterOrderId", id);
        else if (type.equals("image")) row = st.find("encounterFiles", "encounterFileLinkId", id);
        else return null;
        return row == null || row.optBoolean("deleted") ? null : row;
    }

    static Object forwardToPharmacy(Req req) throws JSONException {
        State st = req.state;
        String type = req.param("type");
        JSONObject ph = st.find("pharmacies", "pharmacyId", req.param("pharmacyId"));
        if (ph == null) return Reply.fail("Select a pharmacy");
        if (!type.equals("presc") && !type.equals("image")) return Reply.fail("Unknown prescription type " + type);
        JSONObject item = forwardedItem(st, type, req.param("id"));
        if (item == null) return Reply.fail("No such prescription");
        if (!mayAccess(st, req.account(), item.get("patientId"))) return Reply.fail("No access to this patient's records");
        String key = type.equals("presc") ? "prescriptionId" : "encounterFileLinkId";
        for (JSONObject l : st.rows("pharmLinks", "pharmacyId", ph.get("pharmacyId"))) {
            if (State.same(l, key, item.get(key))) return Reply.fail("Already forwarded to " + ph.getString("pharmacyName"));
        }
        String by = nameOf(st, req.account());
        JSONObject l = new JSONObject();
        l.put("pharmacyId", ph.get("pharmacyId"));
        l.put("prescriptionId", type.equals("presc") ? item.get("prescriptionId") : JSONObject.NULL);
        l.put("encounterFileLinkId", type.equals("image") ? item.get("encounterFileLinkId") : JSONObject.NULL);
        l.put("patientId", item.get("patientId"));
        l.put("status", RECEIVED);
        l.put("creationDate", Auth.today());
        l.put("createdBy", by);
        st.add("pharmLinks", "encPharmLinkId", l);
        JSONObject patient = patientBrief(st, item.get("patientId"));
        String what = type.equals("presc") ? "Prescription (" + item.optString("drugName") + ")" : "Prescription image";
        notifyFacility(st, "pharmacyId", ph.get("pharmacyId"), "Prescription",
                what + " for " + patient.optString("firstName") + " from " + by);
        return Reply.ok("Prescription forwarded to " + ph.getString("pharmacyName"), pharmLinkView(st, l));
    }

    static Object forwardToLab(Req req) throws JSONException {
        State st = req.state;
        String type = req.param("type");
        JSONObject lab = st.find("labs", "labId", req.param("labId"));
        if (lab == null) return Reply.fail("Select a lab");
        if (!type.equals("order") && !type.equals("image")) return Reply.fail("Unknown lab order type " + type);
        JSONObject item = forwardedItem(st, type, req.param("id"));
        if (item == null) return Reply.fail("No such lab order");
        if (!mayAccess(st, req.account(), item.get("patientId"))) return Reply.fail("No access to this patient's records");
        String key = type.equals("order") ? "encounterOrderId" : "encounterFileLinkId";
        for (JSONObject l : st.rows("labLinks", "labId", lab.get("labId"))) {
            if (State.same(l, key, item.get(key))) return Reply.fail("Already forwarded to " + lab.getString("labName"));
        }
        String by = nameOf(st, req.account());
        JSONObject l = new JSONObject();
        l.put("labId", lab.get("labId"));
        l.put("encounterOrderId", type.equals("order") ? item.get("encounterOrderId") : JSONObject.NULL);
        l.put("encounterFileLinkId", type.equals("image") ? item.get("encounterFileLinkId") : JSONObject.NULL);
        l.put("patientId", item.get("patientId"));
        l.put("status", RECEIVED);
        l.put("creationDate", Auth.today());
        l.put("createdBy", by);
        l.put("reportFile", JSONObject.NULL);
        l.put("reportDate", JSONObject.NULL);
        st.add("labLinks", "encLabLinkId", l);
        JSONObject patient = patientBrief(st, item.get("patientId"));
        String what = type.equals("order") ? "Lab order (" + orderView(st, item).getJSONObject("order").optString("name") + ")" : "Lab order image";
        notifyFacility(st, "labId", lab.get("labId"), "Lab Order", what + " for " + patient.optString("firstName") + " from " + by);
        return Reply.ok("Lab order forwarded to " + lab.getString("labName"), labLinkView(st, l));
    }

    // ---- lab screens ----

    /** An order link as the lab lists read it: the order in encOrderId (patient name, mobile and id in the keys they use). */
    static JSONObject labLinkView(State st, JSONObject l) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("encLabLinkId", l.get("encLabLinkId"));
        v.put("status", l.get("status"));
        v.put("createdBy", l.get("createdBy"));
        v.put("creationDate", l.get("creationDate"));
        JSONObject patient = patientBrief(st, l.get("patientId"));
        if (!l.isNull("encounterOrderId")) {
            JSONObject o = orderView(st, st.find("labOrders", "encounterOrderId", l.get("encounterOrderId")));
            o.put("commentsToUser", patient.opt("firstName"));
            o.put("imagePath", patient.opt("mobileNumber"));
            o.put("courierCharges", String.valueOf(patient.get("patientId")));
            v.put("encOrderId", o);
            v.put("encOrderFileLinkId", JSONObject.NULL);
        } else {
            JSONObject f = st.find("encounterFiles", "encounterFileLinkId", l.get("encounterFileLinkId"));
            JSONObject fv = new JSONObject();
            fv.put("encounterFileLinkId", f.get("encounterFileLinkId"));
            fv.put("uploadedFile", uploadedFile(st, f.getString("newFileName"), f.get("creationDate")));
            fv.put("patient", patient);
            v.put("encOrderId", JSONObject.NULL);
            v.put("encOrderFileLinkId", fv);
        }
        v.put("report", l.isNull("reportFile") ? JSONObject.NULL : st.fileRecord(l.getString("reportFile")));
        v.put("reportDate", l.opt("reportDate"));
        return v;
    }

    static List<JSONObject> links(Req req, String table, String key, Object id, String itemKey) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : req.state.rows(table, key, id)) {
            if (l.getString("status").equals(req.param("status")) && !l.isNull(itemKey)) out.add(l);
        }
        Collections.reverse(out);
        return out;
    }

    static Object labLists(Req req, String itemKey) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Lab");
        if (no != null) return no;
        String status = req.param("status");
        if (!status.equals(RECEIVED) && !status.equals(COMPLETED)) return Reply.json(404, Reply.fail("No such list: " + status));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : links(req, "labLinks", "labId", req.account().opt("labId"), itemKey)) rows.add(labLinkView(req.state, l));
        return page(rows, req);
    }

    static Object labOrders(Req req) throws JSONException {
        return labLists(req, "encounterOrderId");
    }

    static Object labOrderImages(Req req) throws JSONException {
        return labLists(req, "encounterFileLinkId");
    }

    /** Multipart part LabOrders: the report goes back to the patient's EMR (lab tab) and the order is completed. */
    static Object labReport(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Lab");
        if (no != null) return no;
        State st = req.state;
        JSONObject l = st.find("labLinks", "encLabLinkId", req.param("encLabLinkId"));
        if (l == null || !State.same(l, "labId", req.account().opt("labId"))) return Reply.fail("No such order");
        Multipart.Part part = req.part("LabOrders");
        if (part == null || part.fileName == null) part = req.filePart();
        if (part == null) return Reply.fail("Select the report to upload");
        JSONObject lab = st.find("labs", "labId", l.get("labId"));
        JSONObject rec = st.storeFile(part);
        l.put("reportFile", rec.getString("newFileName"));
        l.put("reportDate", Auth.today());
        l.put("status", COMPLETED);
        if (l.isNull("encounterOrderId")) {
            JSONObject f = new JSONObject();
            f.put("patientId", l.get("patientId"));
            f.put("opId", orNull(latestOpId(st, l.get("patientId"))));
            f.put("fileCategoryId", LAB_FILES);
            f.put("newFileName", rec.getString("newFileName"));
            f.put("fileTitle", "Lab report from " + lab.optString("labName"));
            f.put("creationDate", Auth.today());
            f.put("createdBy", lab.optString("labName"));
            f.put("uploadedBy", req.account().getString("loginId"));
            f.put("providerSupportId", JSONObject.NULL);
            st.add("encounterFiles", "encounterFileLinkId", f);
        }
        return Reply.ok("Report sent to the patient", labLinkView(st, l));
    }

    /** {labName, labAddress} */
    static Object labEdit(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Lab");
        if (no != null) return no;
        JSONObject lab = req.state.find("labs", "labId", req.account().opt("labId"));
        if (lab == null) return Reply.fail("No lab profile for this account");
        String name = Auth.trim(req.field("labName"));
        String address = Auth.trim(req.field("labAddress"));
        if (name.isEmpty()) return Reply.fail("Name is required");
        lab.put("labName", name);
        if (!address.isEmpty()) lab.put("labAddress", address);
        JSONObject f = req.state.find("facilities", "labId", lab.get("labId"));
        if (f != null) {
            f.put("facilityName", name);
            if (!address.isEmpty()) f.put("address1", address);
        }
        return Reply.ok("Profile updated", State.copy(lab));
    }

    static Object notifications(Req req, String key) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : req.state.rows("facilityNotifications", key, req.account().opt(key))) rows.add(State.without(n, key));
        Collections.reverse(rows);
        return page(rows, req);
    }

    static Object labNotifications(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Lab");
        return no != null ? no : notifications(req, "labId");
    }

    // ---- pharmacy screens ----

    static JSONObject pharmLinkView(State st, JSONObject l) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("encPharmLinkId", l.get("encPharmLinkId"));
        v.put("status", l.get("status"));
        v.put("createdBy", l.get("createdBy"));
        v.put("creationDate", l.get("creationDate"));
        v.put("deliveredDate", orNull(l.opt("deliveredDate")));
        if (!l.isNull("prescriptionId")) {
            v.put("encPrescId", prescriptionView(st, st.find("prescriptions", "prescriptionId", l.get("prescriptionId"))));
            v.put("encPrescFileLinkId", JSONObject.NULL);
        } else {
            JSONObject f = st.find("encounterFiles", "encounterFileLinkId", l.get("encounterFileLinkId"));
            JSONObject fv = new JSONObject();
            fv.put("encounterFileLinkId", f.get("encounterFileLinkId"));
            fv.put("uploadedFile", uploadedFile(st, f.getString("newFileName"), f.get("creationDate")));
            fv.put("patient", patientBrief(st, l.get("patientId")));
            v.put("encPrescId", JSONObject.NULL);
            v.put("encPrescFileLinkId", fv);
        }
        return v;
    }

    static Object pharmLists(Req req, String itemKey) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Pharmacy");
        if (no != null) return no;
        String status = req.param("status");
        if (!status.equals(RECEIVED) && !status.equals(COMPLETED)) return Reply.json(404, Reply.fail("No such list: " + status));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : links(req, "pharmLinks", "pharmacyId", req.account().opt("pharmacyId"), itemKey)) {
            rows.add(pharmLinkView(req.state, l));
        }
        return page(rows, req);
    }

    static Object pharmPrescriptions(Req req) throws JSONException {
        return pharmLists(req, "prescriptionId");
    }

    static Object pharmPrescriptionImages(Req req) throws JSONException {
        return pharmLists(req, "encounterFileLinkId");
    }

    /** Marks a received prescription delivered: it moves to the completed list. */
    static Object pharmDelivered(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Pharmacy");
        if (no != null) return no;
        JSONObject l = req.state.find("pharmLinks", "encPharmLinkId", req.param("encPharmLinkId"));
        if (l == null || !State.same(l, "pharmacyId", req.account().opt("pharmacyId"))) return Reply.fail("No such order");
        if (COMPLETED.equals(l.getString("status"))) return Reply.fail("This order is already closed");
        l.put("status", COMPLETED);
        l.put("deliveredDate", Auth.today());
        return Reply.ok("Order delivered", pharmLinkView(req.state, l));
    }

    /** {pharmacyName, pharmacyAddress} */
    static Object pharmEdit(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Pharmacy");
        if (no != null) return no;
        JSONObject ph = req.state.find("pharmacies", "pharmacyId", req.account().opt("pharmacyId"));
        if (ph == null) return Reply.fail("No pharmacy profile for this account");
        String name = Auth.trim(req.field("pharmacyName"));
        String address = Auth.trim(req.field("pharmacyAddress"));
        if (name.isEmpty()) return Reply.fail("Name is required");
        ph.put("pharmacyName", name);
        if (!address.isEmpty()) ph.put("pharmacyAddress", address);
        JSONObject f = req.state.find("facilities", "pharmacyId", ph.get("pharmacyId"));
        if (f != null) {
            f.put("facilityName", name);
            if (!address.isEmpty()) f.put("address1", address);
        }
        return Reply.ok("Profile updated", State.copy(ph));
    }

    static Object pharmNotifications(Req req) throws JSONException {
        JSONObject no = Profiles.notFor(req, "Pharmacy");
        return no != null ? no : notifications(req, "pharmacyId");
    }

    // ---- facility enrollment: hospitals, pharmacies and labs, found by unique id ----

    static final String[] HOSPITAL_FLAGS = {"operationEquippedMajor", "operationEquippedMinor", "operationEquippedLaborRooms",
            "recognitionFireSafety", "ambulanceInhouse", "ambulanceOutsourcing", "additionalServicesIncubators",
            "additionalServicesNebulizers", "pharmacyInhouse", "pharmacyOutsourcing", "pathlabInhouse", "pathlabOutsourcing",
            "recognitionCghsState", "recognitionIsoNabhJclNabl", "multispeciality", "superSpeciality", "generalNursingHome"};
    static final String[] HOSPITAL_COUNTS = {"qualifiedNurses", "supportStaff", "helpersWardboys", "generalWardsBeds",
            "deluxeRoomsBeds", "acRoomsBeds", "icuBeds", "iccuBeds", "niclBeds"};
    static final String[] HOSPITAL_TEXTS = {"chiefMedicalOfficer", "seniorGynecologist", "dutyDoctor", "administrativeIncharge",
            "visitingNeoNatalogist", "visitingPediatrician", "visitingPhysiotherapist", "visitingInfantMasseur"};
    static final String[] PHARMACY_TEXTS = {"authName", "authMobile", "deliveryOption", "deliveryMinimum", "discountOption",
            "discount500", "discount1000", "discount1500", "discount2000", "discountAbove2000", "pregEnroll", "silverGold"};
    static final String[] LAB_TEXTS = {"authName", "authMobile", "homeCollection", "discountOption", "discount", "pregEnroll", "silverGold"};

    static String servicesKey(String type) {
        return type.equals("Hospital") ? "facilityServicesId" : type.equals("Pharmacy") ? "pharmacyServicesId" : "labServicesId";
    }

    static String prefix(String type) {
        return type.equals("Hospital") ? "HSP" : type.equals("Pharmacy") ? "PHM" : "LAB";
    }

    static JSONObject facilityByUniqueId(State st, String uniqueId) throws JSONException {
        for (JSONObject f : st.rows("facilities", null, null)) {
            if (f.optString("uniqueId").equalsIgnoreCase(Auth.trim(uniqueId))) return f;
        }
        return null;
    }

    static JSONObject facilityView(JSONObject f) throws JSONException {
        JSONObject address = new JSONObject();
        address.put("addressId", f.get("addressId"));
        for (String k : new String[]{"address1", "address2", "cityName", "contactNumber", "email", "website", "latitude", "longitude"}) {
            address.put(k, orNull(f.opt(k)));
        }
        JSONObject v = new JSONObject();
        v.put("facilityId", f.get("facilityId"));
        v.put("uniqueId", f.get("uniqueId"));
        v.put("facilityName", f.get("facilityName"));
        v.put("description", orNull(f.opt("description")));
        v.put("isAffiliated", f.getInt("isAffiliated"));
        v.put("facilityType", facilityType(f));
        v.put("facilityAddress", address);
        return v;
    }

    static JSONObject facilityType(JSONObject f) throws JSONException {
        String t = f.getString("facilityType");
        JSONObject type = new JSONObject();
        type.put("facilityTypeId", t.equals("Hospital") ? 1 : t.equals("Laboratory") ? 2 : 3);
        type.put("facilityType", t);
        return type;
    }

    /** The services record of a facility as the Add* screens read it (data.hosp / data.pharm / data.lab). */
    static JSONObject servicesView(JSONObject f) throws JSONException {
        JSONObject v = State.copy(f.getJSONObject("services"));
        v.put(servicesKey(f.getString("facilityType")), f.get("facilityId"));
        v.put("facility", facilityView(f));
        return v;
    }

    /** ?uniqueId= */
    static Object validateFacility(Req req) throws JSONException {
        JSONObject f = facilityByUniqueId(req.state, req.query("uniqueId"));
        if (f == null) return Reply.fail("Invalid Unique Id");
        JSONObject data = new JSONObject();
        data.put("facilityId", f.get("facilityId"));
        data.put("uniqueId", f.get("uniqueId"));
        data.put("facilityName", f.get("facilityName"));
        data.put("facilityType", facilityType(f));
        return Reply.ok("Valid Unique Id", data);
    }

    /** ?uniqueId=: {hosp, pharm, lab}, the one of the facility's type filled. */
    static Object facilityDetails(Req req) throws JSONException {
        JSONObject f = facilityByUniqueId(req.state, req.query("uniqueId"));
        if (f == null) return Reply.fail("Invalid Unique Id");
        String t = f.getString("facilityType");
        JSONObject data = new JSONObject();
        data.put("hosp", t.equals("Hospital") ? servicesView(f) : JSONObject.NULL);
        data.put("pharm", t.equals("Pharmacy") ? servicesView(f) : JSONObject.NULL);
        data.put("lab", t.equals("Laboratory") ? servicesView(f) : JSONObject.NULL);
        return Reply.ok(t + " details", data);
    }

    static Boolean flag(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        String s = String.valueOf(v).trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return null;
    }

    static boolean yesNo(String s) {
        return s.equals("yes") || s.equals("no");
    }

    /** A new facility (no ids in the body) or an edit (facilityId + the type's services id); validated, then stored. */
    static Object enroll(Req req, String type) throws JSONException {
        State st = req.state;
        JSONObject b = req.json();
        boolean edit = given(text(b, "facilityId"));
        List<String> errors = new ArrayList<>();
        JSONObject f = null;
        if (edit) {
            f = st.find("facilities", "facilityId", text(b, "facilityId"));
            if (f == null || !type.equals(f.getString("facilityType"))) errors.add("No such " + type.toLowerCase());
            else if (!String.valueOf(f.get("facilityId")).equals(text(b, servicesKey(type)))) errors.add("The services record does not belong to this facility");
        }
        String name = text(b, "facilityName");
        String contact = text(b, "contactNumber");
        String email = text(b, "email");
        if (name.isEmpty()) errors.add("Enter the name");
        if (!contact.matches("\\d{10}")) errors.add("Enter a valid 10 digit phone number");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Enter a valid email");
        double lat = b.optDouble("latitude");
        double lng = b.optDouble("longitude");
        if (text(b, "address1").isEmpty() || Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            errors.add("Select the location");
        }
        for (JSONObject other : st.rows("facilities", "facilityType", type)) {
            if (other != f && contact.equals(other.optString("contactNumber"))) {
                errors.add("A " + type.toLowerCase() + " with this phone number is already enrolled");
            }
        }
        JSONObject services = new JSONObject();
        if (type.equals("Hospital")) {
            for (String k : HOSPITAL_FLAGS) {
                Boolean v = b.has(k) ? flag(b.get(k)) : Boolean.FALSE;
                if (v == null) errors.add("Invalid value for " + k);
                services.put(k, v == null ? false : v);
            }
            for (String k : HOSPITAL_COUNTS) {
                int n = b.isNull(k) ? 0 : b.optInt(k, -1);
                if (n < 0) errors.add("Enter a number for " + k);
                services.put(k, n);
            }
            for (String k : HOSPITAL_TEXTS) services.put(k, text(b, k));
        } else {
            for (String k : type.equals("Pharmacy") ? PHARMACY_TEXTS : LAB_TEXTS) {
                services.put(k, b.isNull(k) ? JSONObject.NULL : text(b, k));
            }
            if (text(b, "authName").isEmpty()) errors.add("Enter the authorised person's name");
            if (!text(b, "authMobile").matches("\\d{10}")) errors.add("Enter a valid 10 digit mobile number");
            String[] options = type.equals("Pharmacy") ? new String[]{"deliveryOption", "discountOption", "pregEnroll"}
                    : new String[]{"homeCollection", "discountOption", "pregEnroll"};
            for (String k : options) {
                if (!yesNo(text(b, k))) errors.add("Select yes or no for " + k);
            }
        }
        if (!errors.isEmpty()) return Auth.failAll(errors);

        if (f == null) {
            f = new JSONObject();
            f.put("facilityType", type);
            st.add("facilities", "facilityId", f);
            f.put("uniqueId", prefix(type) + (1000 + f.getLong("facilityId")));
            f.put("addressId", f.get("facilityId"));
        }
        f.put("facilityName", name);
        f.put("description", text(b, "description").isEmpty() ? name : text(b, "description"));
        f.put("isAffiliated", type.equals("Hospital") ? 0 : b.optInt("isAffiliated", 1));
        f.put("address1", text(b, "address1"));
        if (b.has("address2")) f.put("address2", text(b, "address2"));
        if (b.has("cityName")) f.put("cityName", text(b, "cityName"));
        f.put("contactNumber", contact);
        f.put("email", email);
        f.put("website", text(b, "website"));
        f.put("latitude", lat);
        f.put("longitude", lng);
        f.put("services", services);
        updateLinked(st, f);
        JSONObject data = new JSONObject();
        data.put("facilityId", f.get("facilityId"));
        data.put("uniqueId", f.get("uniqueId"));
        return Reply.ok(edit ? type + " details updated" : type + " enrolled successfully. Your Unique Id is " + f.getString("uniqueId"), data);
    }

    /** An enrolled facility that is also one of the app's hospitals, labs or pharmacies keeps that row in step. */
    static void updateLinked(State st, JSONObject f) throws JSONException {
        JSONObject row;
        if (!f.isNull("hospitalId") && (row = st.find("hospitals", "hospitalId", f.opt("hospitalId"))) != null) {
            row.put("hospitalName", f.get("facilityName"));
            row.put("address", f.get("address1"));
            row.put("contactNumber", f.get("contactNumber"));
            row.put("email", f.get("email"));
            row.put("latitude", f.get("latitude"));
            row.put("longitude", f.get("longitude"));
        } else if (!f.isNull("labId") && (row = st.find("labs", "labId", f.opt("labId"))) != null) {
            row.put("labName", f.get("facilityName"));
            row.put("labAddress", f.get("address1"));
            row.put("labEmail", f.get("email"));
            row.put("latitude", f.get("latitude"));
            row.put("longitude", f.get("longitude"));
        } else if (!f.isNull("pharmacyId") && (row = st.find("pharmacies", "pharmacyId", f.opt("pharmacyId"))) != null) {
            row.put("pharmacyName", f.get("facilityName"));
            row.put("pharmacyAddress", f.get("address1"));
            row.put("pharmacyEmail", f.get("email"));
            row.put("latitude", f.get("latitude"));
            row.put("longitude", f.get("longitude"));
        }
    }

    /** The facility's form, a PDF of its details: an enrolled facility, or one of the near-by places. */
    static Object facilityPage(Req req, String type) throws JSONException {
        JSONObject f = req.state.find("facilities", "facilityId", req.param("facilityId"));
        if (f == null) f = req.state.find("nearbyPlaces", "facilityId", req.param("facilityId"));
        if (f == null || !type.equals(f.optString("facilityType"))) {
            return Reply.html(404, "<!DOCTYPE html><html><body><h1>Not Found</h1></body></html>");
        }
        List<String> lines = new ArrayList<>();
        String[][] rows = {{"Unique Id", "uniqueId"}, {"Type", "facilityType"}, {"Address", "address1"}, {"Address line 2", "address2"},
                {"City", "cityName"}, {"Phone", "contactNumber"}, {"Email", "email"}, {"Website", "website"}};
        for (String[] r : rows) row(lines, r[0], f.opt(r[1]));
        JSONObject s = f.optJSONObject("services");
        for (String k : s == null ? new ArrayList<String>() : State.keys(s)) row(lines, k, s.opt(k));
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                text.setLeading(15);
                text.newLineAtOffset(50, 740);
                text.showText(f.getString("facilityName"));
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                text.newLine();
                for (String line : lines) {
                    text.newLine();
                    text.showText(line);
                }
                text.endText();
            }
            pdf.save(out);
            return Reply.bytes("application/pdf", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void row(List<String> lines, String label, Object value) {
        String v = value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
        lines.add(label + ": " + v);
    }
}
