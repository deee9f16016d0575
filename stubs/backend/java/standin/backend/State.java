package standin.backend;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: everything it knows, in memory: the tables seeded from data.json and data-*.json (each a JSONArray of
 * JSONObject rows under its name), sessions, one-time codes, the SMS outbox and stored files.
 */
public final class State {

    public static final class Session {
        public final String id;
        public final JSONObject account;
        /** per-session values, e.g. a validated password-change code */
        public final Map<String, Object> attrs = new HashMap<>();

        Session(String id, JSONObject account) {
            this.id = id;
            this.account = account;
        }
    }

    public static final class StoredFile {
        public final JSONObject record;
        public final byte[] bytes;

        StoredFile(JSONObject record, byte[] bytes) {
            this.record = record;
            this.bytes = bytes;
        }
    }

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    public final JSONObject db;
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<JSONObject> outbox = new ArrayList<>();
    final List<JSONObject> codes = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    State(JSONObject db) throws JSONException {
        this.db = db;
        JSONArray seeded = list("files");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject f = seeded.getJSONObject(i);
            JSONObject record = new JSONObject();
            record.put("newFileName", f.getString("newFileName"));
            record.put("originalFileName", f.optString("originalFileName", f.getString("newFileName")));
            record.put("contentType", f.getString("contentType"));
            files.put(f.getString("newFileName"), new StoredFile(record, Base64.getDecoder().decode(f.getString("base64"))));
        }
        db.remove("files");
    }

    /** Reads data.json, then each data-<area>.json beside it, whose tables add rows to the same tables. */
    static State load(File dir) throws IOException, JSONException {
        JSONObject db = read(new File(dir, "data.json"));
        File[] areas = dir.listFiles((d, n) -> n.startsWith("data-") && n.endsWith(".json"));
        java.util.Arrays.sort(areas);
        for (File area : areas) {
            JSONObject more = read(area);
            for (Iterator<String> it = more.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = more.getJSONArray(table);
                JSONArray into = db.optJSONArray(table);
                if (into == null) db.put(table, into = new JSONArray());
                for (int i = 0; i < rows.length(); i++) into.put(rows.get(i));
            }
        }
        return new State(db);
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ---- tables ----

    /** The table of that name (created empty when missing). */
    public JSONArray list(String name) throws JSONException {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** The rows of a table whose key equals the value (compared as text; a null value matches nothing); all rows when key is null. */
    public List<JSONObject> rows(String table, String key, Object value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(table);
        for (int i = 0; i < a.length(); i++) {
            JSONObject row = a.getJSONObject(i);
            if (key == null || same(row, key, value)) out.add(row);
        }
        return out;
    }

    /** The first row whose key equals the value, or null. */
    public JSONObject find(String table, String key, Object value) throws JSONException {
        List<JSONObject> r = rows(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Adds the row, giving it the next number under idKey when it has none. */
    public JSONObject add(String table, String idKey, JSONObject row) throws JSONException {
        if (idKey != null && (!row.has(idKey) || row.isNull(idKey))) row.put(idKey, nextId(table, idKey));
        list(table).put(row);
        return row;
    }

    public long nextId(String table, String idKey) throws JSONException {
        long max = 0;
        JSONArray a = list(table);
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, a.getJSONObject(i).optLong(idKey, 0));
        }
        return max + 1;
    }

    public void remove(String table, JSONObject row) throws JSONException {
        JSONArray a = list(table);
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    static boolean same(JSONObject row, String key, Object value) {
        if (value == null || value == JSONObject.NULL || !row.has(key) || row.isNull(key)) return false;
        return row.opt(key).toString().equals(value.toString());
    }

    /** A deep copy, so answers never hand out the stored rows. */
    public static JSONObject copy(JSONObject o) throws JSONException {
        return o == null ? null : new JSONObject(o.toString());
    }

    /** The row's copy without the given keys. */
    public static JSONObject without(JSONObject o, String... keys) throws JSONException {
        JSONObject c = copy(o);
        for (String k : keys) c.remove(k);
        return c;
    }

    public static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        Iterator<String> it = o.keys();
        while (it.hasNext()) out.add(it.next());
        return out;
    }

    // ---- accounts and sessions ----

    public JSONObject account(String loginId) throws JSONException {
        return loginId == null ? null : find("accounts", "loginId", loginId.trim());
    }

    public Session newSession(JSONObject account) {
        String id = hex(16);
        Session s = new Session(id, account);
        sessions.put(id, s);
        return s;
    }

    public Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public void endSession(String id) {
        sessions.remove(id);
    }

    public List<Session> sessionsOf(JSONObject account) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.account == account) out.add(s);
        }
        return out;
    }

    // ---- one-time codes and the SMS outbox ----

    /** Makes a fresh code for the account and purpose, replacing older ones, and texts it to the mobile. */
    public String issueCode(String loginId, String mobile, String purpose) throws JSONException {
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (codeRow(purpose, code) != null);
        for (Iterator<JSONObject> it = codes.iterator(); it.hasNext(); ) {
            JSONObject c = it.next();
            if (c.getString("loginId").equals(loginId) && c.getString("purpose").equals(purpose)) it.remove();
        }
        JSONObject c = new JSONObject();
        c.put("loginId", loginId);
        c.put("purpose", purpose);
        c.put("code", code);
        c.put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
        codes.add(c);
        sms(mobile, "Your verification code is " + code + ". It is valid for 10 minutes. Do not share it with anyone.");
        return code;
    }

    /** Checks a code; a good code is used up when consume is true. */
    public boolean checkCode(String loginId, String purpose, String code, boolean consume) throws JSONException {
        JSONObject c = codeRow(purpose, code == null ? null : code.trim());
        if (c == null || !c.getString("loginId").equals(loginId)) return false;
        if (consume) codes.remove(c);
        return true;
    }

    /** A login code that signed in stays good for its account's later sign-ins, until a new code is sent for it. */
    public void keepCode(String purpose, String code) throws JSONException {
        codeRow(purpose, code.trim()).put("expires", Long.MAX_VALUE);
    }

    /** The account a live code of that purpose was issued to, or null. */
    public String codeOwner(String purpose, String code) throws JSONException {
        JSONObject c = codeRow(purpose, code == null ? null : code.trim());
        return c == null ? null : c.getString("loginId");
    }

    public void dropCode(String purpose, String code) throws JSONException {
        codes.remove(codeRow(purpose, code));
    }

    private JSONObject codeRow(String purpose, String code) throws JSONException {
        long now = System.currentTimeMillis();
        for (JSONObject c : codes) {
            if (c.getString("purpose").equals(purpose) && c.getString("code").equals(code) && c.getLong("expires") > now) {
                return c;
            }
        }
        return null;
    }

    public void sms(String mobile, String text) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("mobile", mobile);
        m.put("text", text);
        m.put("time", System.currentTimeMillis());
        outbox.add(m);
    }

    // ---- files ----

    /** Stores an uploaded part and returns its record {newFileName, originalFileName, contentType}. */
    public JSONObject storeFile(Multipart.Part part) throws JSONException {
        return storeFile(part.fileName, part.contentType, part.bytes);
    }

    public JSONObject storeFile(String originalName, String contentType, byte[] bytes) throws JSONException {
        String original = originalName == null || originalName.isEmpty() ? "upload" : originalName;
        String base = original.replaceAll(".*[/\\\\]", "");
        String ext = base.lastIndexOf('.') > 0 ? base.substring(base.lastIndexOf('.')) : "";
        String name = System.currentTimeMillis() + "_" + hex(4) + ext.replaceAll("[^A-Za-z0-9.]", "");
        JSONObject record = new JSONObject();
        record.put("newFileName", name);
        record.put("originalFileName", base);
        String type = contentType;
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
            type = URLConnection.guessContentTypeFromName(base);
            if (type == null) type = "application/octet-stream";
        }
        record.put("contentType", type);
        files.put(name, new StoredFile(record, bytes));
        return copy(record);
    }

    public StoredFile file(String newFileName) {
        return files.get(newFileName);
    }

    /** The stored record of a file, or JSONObject.NULL when the name is empty or unknown. */
    public Object fileRecord(String newFileName) throws JSONException {
        StoredFile f = newFileName == null ? null : files.get(newFileName);
        return f == null ? JSONObject.NULL : copy(f.record);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
