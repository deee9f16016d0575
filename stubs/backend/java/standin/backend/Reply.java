package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Backend stand-in: an answer: status, content type, body and extra headers; plus the JSON envelopes the app reads. */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8",
                String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(int status, String html) {
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** {"success":"true","message":…,"data":…}; data is left out when null. */
    public static JSONObject ok(String message, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("success", "true");
        o.put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    /** A failure in every form the callers read: errorMessage, message, and errors (a JSON array as a string). */
    public static JSONObject fail(String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("success", "false");
        o.put("errorMessage", message);
        o.put("message", message);
        o.put("errors", new JSONArray().put(message).toString());
        return o;
    }

    /** A page of rows; pageNumber counts from 1 as the app's callers do. */
    public static JSONObject page(List<JSONObject> rows, Req req) throws JSONException {
        int size = Math.max(1, req.intQuery("pageSize", 10));
        int number = Math.max(1, req.intQuery("pageNumber", 1));
        int total = rows.size();
        int pages = Math.max(1, (total + size - 1) / size);
        JSONArray content = new JSONArray();
        for (int i = (number - 1) * size; i < Math.min(total, number * size); i++) {
            content.put(rows.get(i));
        }
        JSONObject o = new JSONObject();
        o.put("content", content);
        o.put("totalPages", pages);
        o.put("totalElements", total);
        o.put("number", number);
        o.put("size", size);
        o.put("numberOfElements", content.length());
        o.put("first", number == 1);
        o.put("last", number >= pages);
        return o;
    }
}
