/*
 * Builds Volley JSON requests that send an optional JSONObject body and a fixed set of headers,
 * adding the session cookie when asked. It decodes each reply with the charset named in its
 * headers. Subclasses supply only parse, which receives the trimmed text. An unsupported charset
 * or a JSONException becomes a ParseError for the error listener.
 */
package com.evlevan.dot.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evlevan.dot.common.Login;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared base of the JSON helpers: JSON headers, the session cookie, and an empty body read as an
 * empty object or array.
 */
abstract class JsonSessionRequest<T> extends JsonRequest<T> {
    private final boolean withSession;

    JsonSessionRequest(int method, String url, JSONObject body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, boolean withSession) {
        // A null body sends the request with no body at all.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
        this.withSession = withSession;
    }

    abstract T parse(String json) throws JSONException;

    /**
     * CustomMultipartRequest also calls this with json false, so its multipart Content-Type is not
     * replaced by the JSON one.
     */
    static Map<String, String> headers(boolean json, boolean withSession) {
        Map<String, String> headers = new HashMap<String, String>();
        if (json) {
            headers.put("Content-Type", "application/json; charset=utf-8");
        }
        headers.put("User-agent", "Apache-HttpClient/UNA");
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("Accept", "application/json");
        // The cookie goes out only when both requested and a session id is held; before that,
        // requests are sent without it.
        if (withSession && Login.sessionId != null) {
            headers.put("Cookie", Login.sessionId);
        }
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers(true, withSession);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // PROTOCOL_CHARSET (UTF-8) applies when the reply names no charset.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Trimming makes a whitespace-only reply reach parse as an empty string.
            return Response.success(parse(json.trim()), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
