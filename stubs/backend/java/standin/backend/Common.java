package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Backend stand-in: shared pieces: details, ads, tips, testimonials, admin help, admin lists, files, the store page, the outbox. */
final class Common {

    /** /admData/{name}: table, the text key a query filters on, the query parameter. */
    private static final String[][] ADMIN_LISTS = {
            {"specialities", "specialities", "speciality", "speciality"},
            {"drugs", "drugs", "drugName", "drugName"},
            {"dosages", "dosages", "dosageCategory", "dosageCategory"},
            {"perOral", "perOrals", "perOralName", "perOral"},
            {"vitals", "vitals", "vitalSign", "vitalSign"},
            {"apptReasons", "apptReasons", "admAppointmentReason", "reason"},
            {"questions", "questions", "question", "question"},
            {"labs", "labTests", "name", "labName"},
            {"states", "states", "stateName", "stateName"},
    };

    private Common() {
    }

    static void register(Routes r) {
        r.add("GET", "/api/getDetails", Routes.PUBLIC, Common::details);
        r.add("GET", "/api/ads/{type}", Routes.PUBLIC, Common::adsOfType);
        r.add("GET", "/api/getAds", Routes.SESSION, Common::adsOfUser);
        r.add("GET", "/api/tips/pageList", Routes.SESSION, Common::tips);
        r.add("GET", "/api/testimonials/pageList", Routes.SESSION, Common::testimonials);
        r.add("POST", "/api/adminHelp", Routes.PUBLIC, Common::adminHelp);
        r.add("GET", "/api/adminHelp/{mobile}", Routes.PUBLIC, Common::adminHelp);
        r.add("GET", "/admData/{list}", Routes.PUBLIC, Common::adminList);
        r.add("GET", "/api/states", Routes.PUBLIC, req -> listRows(req.state, "states", null, null));
        r.add("GET", "/file/{name}", Routes.PUBLIC, Common::file);
        r.add("GET", "/store/apps/details", Routes.PUBLIC, Common::storePage);
        r.add("GET", "/standin/outbox", Routes.PUBLIC, Common::outbox);
    }

    static Object details(Req req) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("referralAmount", req.state.db.getJSONObject("settings").opt("referralAmount"));
        data.put("relationshipTypes", new JSONArray(req.state.list("relationshipTypes").toString()));
        return Reply.ok("Details", data);
    }

    // ---- ads ----

    static JSONObject adView(State st, JSONObject ad) throws JSONException {
        JSONObject v = State.without(ad, "fileName", "status");
        v.put("file", st.fileRecord(ad.isNull("fileName") ? null : ad.optString("fileName")));
        JSONObject status = new JSONObject();
        status.put("status", ad.optString("status"));
        v.put("adsStatus", status);
        return v;
    }

    /** The active ads of one audience (Common, Patient, Doctor, Lab, Pharmacy). */
    static Object adsOfType(Req req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject ad : req.state.rows("ads", "adsType", req.param("type"))) {
            if ("Active".equals(ad.optString("status"))) out.put(adView(req.state, ad));
        }
        return out;
    }

    /** All ads for the logged-in user's audience, with their status. */
    static Object adsOfUser(Req req) throws JSONException {
        String type;
        switch (req.account().getString("userType")) {
            case "Patient":
            case "Gynec":
            case "Patient_Support":
                type = "Patient";
                break;
            case "Provider":
            case "Provider_Support":
                type = "Doctor";
                break;
            case "Lab":
                type = "Lab";
                break;
            case "Pharmacy":
                type = "Pharmacy";
                break;
            default:
                type = "Common";
        }
        JSONArray out = new JSONArray();
        for (JSONObject ad : req.state.rows("ads", "adsType", type)) out.put(adView(req.state, ad));
        return Reply.ok("Ads", out);
    }

    // ---- tips and testimonials (pageNumber from 1) ----

    static Object tips(Req req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : req.state.rows("tips", null, null)) {
            if ("Active".equals(t.optString("status"))) rows.add(State.copy(t));
        }
        return Reply.page(rows, req);
    }

    static Object testimonials(Req req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : req.state.rows("testimonials", null, null)) {
            JSONObject v = State.copy(t);
            JSONObject status = new JSONObject();
            status.put("status", t.optString("status"));
            v.put("status", status);
            rows.add(v);
        }
        return Reply.page(rows, req);
    }

    // ---- admin help: POST {mobile, name?, address?} or GET /api/adminHelp/{mobile} ----

    static Object adminHelp(Req req) throws JSONException {
        String mobile = req.param("mobile");
        if (mobile == null) mobile = req.field("mobile");
        mobile = Auth.trim(mobile);
        if (mobile.isEmpty() && req.account() != null) mobile = req.account().getString("loginId");
        if (mobile.isEmpty()) return Reply.fail("Mobile number is required");
        JSONObject row = new JSONObject();
        row.put("mobile", mobile);
        row.put("name", Auth.orNull(req.field("name")));
        row.put("address", Auth.orNull(req.field("address")));
        row.put("loginId", req.account() == null ? JSONObject.NULL : req.account().getString("loginId"));
        row.put("time", System.currentTimeMillis());
        req.state.add("adminHelpRequests", "requestId", row);
        return Reply.ok("Our Admin team will contact you soon", row.get("requestId"));
    }

    // ---- admin lists ----

    static Object adminList(Req req) throws JSONException {
        for (String[] l : ADMIN_LISTS) {
            if (l[0].equals(req.param("list"))) return listRows(req.state, l[1], l[2], req.query(l[3]));
        }
        return Reply.json(404, Reply.fail("No such list: " + req.param("list")));
    }

    /** The rows of a table, those whose text key contains the filter when one is given. */
    static JSONArray listRows(State st, String table, String key, String filter) throws JSONException {
        String f = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject row : st.rows(table, null, null)) {
            if (f.isEmpty() || row.optString(key).toLowerCase(Locale.ROOT).contains(f)) out.put(State.copy(row));
        }
        return out;
    }

    // ---- files ----

    static Object file(Req req) {
        State.StoredFile f = req.state.file(req.param("name"));
        if (f == null) return Reply.html(404, "<html><body>Not found</body></html>");
        try {
            return Reply.bytes(f.record.getString("contentType"), f.bytes);
        } catch (JSONException e) {
            return Reply.bytes("application/octet-stream", f.bytes);
        }
    }

    // ---- the store page: the published version sits where SplashScreen's selector looks ----
    // div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)

    static Object storePage(Req req) throws JSONException {
        String id = req.query("id");
        JSONObject store = req.state.db.getJSONObject("store");
        if (id == null || !store.has(id)) return Reply.html(404, "<!DOCTYPE html><html><body><h1>Not Found</h1></body></html>");
        // Every row except Current Version holds the same fixed text for every app id, whereas the
        // real store page shows each app's own update date, size, install count and required
        // Android version.
        String[][] rows = {
                {"Updated", "December 1, 2026"},
                {"Size", "24M"},
                {"Installs", "10,000+"},
                {"Current Version", store.getString(id)},
                {"Requires Android", "5.0 and up"},
        };
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>").append(esc(id))
                .append(" - Apps</title></head><body><h1>").append(esc(id)).append("</h1><div class=\"IxB2fe\">");
        for (String[] r : rows) {
            sb.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(esc(r[0]))
                    .append("</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
                    .append(esc(r[1])).append("</span></div></span></div>");
        }
        sb.append("</div></body></html>");
        return Reply.html(200, sb.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** What would have been sent by SMS (?mobile= narrows it). */
    static Object outbox(Req req) throws JSONException {
        String mobile = req.query("mobile");
        JSONArray out = new JSONArray();
        for (JSONObject m : req.state.outbox) {
            if (mobile == null || mobile.equals(m.optString("mobile"))) out.put(State.copy(m));
        }
        return out;
    }
}
