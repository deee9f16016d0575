/*
 * Sends a JSON object body with the session cookie and parses the reply as a JSON object.
 */
package com.evlevan.dot.services;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPostRequestNew extends JsonSessionRequest<JSONObject> {

    public VolleyPostRequestNew(String url, JSONObject body, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        // The short form fixes the method to POST. The second constructor accepts any Volley
        // method code, such as PUT or DELETE, and keeps the same JSON headers, cookie and reply
        // parsing.
        this(Request.Method.POST, url, body, listener, errorListener);
    }

    public VolleyPostRequestNew(int method, String url, JSONObject body,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener, true);
    }

    @Override
    JSONObject parse(String json) throws JSONException {
        return json.isEmpty() ? new JSONObject() : new JSONObject(json);
    }
}
