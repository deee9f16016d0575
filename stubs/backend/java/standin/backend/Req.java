package standin.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;

/** Backend stand-in: one request as the handlers see it: path after the context prefix, parameters, body, session. */
public final class Req {

    public final String method;
    public final String host;
    /** the path after the context prefix, e.g. /api/patient/profile */
    public final String path;
    public final Headers headers;
    public final byte[] body;
    public final State state;
    /** the live session, or null */
    public final State.Session session;

    Map<String, String> params = Collections.emptyMap();
    private final Map<String, String> query;
    private JSONObject json;
    private List<Multipart.Part> parts;

    Req(String method, String host, String path, String rawQuery, Headers headers, byte[] body,
        State state, State.Session session) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.state = state;
        this.session = session;
        this.query = parseQuery(rawQuery);
    }

    /** A path parameter: "otp" for /api/activateSMS/{otp}. */
    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public int intQuery(String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; {} when there is none or it is not an object. */
    public JSONObject json() {
        if (json == null) {
            String t = text().trim();
            try {
                json = t.startsWith("{") ? new JSONObject(t) : new JSONObject();
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    /** The body as a JSON array; [] when it is not one. */
    public JSONArray jsonArray() {
        String t = text().trim();
        try {
            return t.startsWith("[") ? new JSONArray(t) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The parts of a multipart/form-data body (empty for other bodies). */
    public List<Multipart.Part> parts() {
        if (parts == null) {
            String b = Multipart.boundary(headers.getFirst("Content-Type"));
            parts = b == null ? Collections.<Multipart.Part>emptyList() : Multipart.parse(body, b);
        }
        return parts;
    }

    public Multipart.Part part(String name) {
        for (Multipart.Part p : parts()) {
            if (name.equals(p.name)) return p;
        }
        return null;
    }

    /** The first uploaded file part (any name), or null. */
    public Multipart.Part filePart() {
        for (Multipart.Part p : parts()) {
            if (p.fileName != null) return p;
        }
        return null;
    }

    /** A value from the JSON body, a multipart field, or the query, in that order; null when absent. */
    public String field(String name) {
        JSONObject j = json();
        if (j.has(name) && !j.isNull(name)) return j.optString(name);
        Multipart.Part p = part(name);
        if (p != null && p.fileName == null) return p.text();
        return query.get(name);
    }

    /** The session's account, or null. */
    public JSONObject account() {
        return session == null ? null : session.account;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
