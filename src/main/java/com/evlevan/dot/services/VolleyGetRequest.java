/*
 * Sends a GET with no body and the session cookie. The reply must be a JSON object; an array or
 * other text ends as a ParseError delivered to the error listener.
 */
package com.evlevan.dot.services;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyGetRequest extends JsonSessionRequest<JSONObject> {

    public VolleyGetRequest(String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener, true);
    }

    @Override
    JSONObject parse(String json) throws JSONException {
        return json.isEmpty() ? new JSONObject() : new JSONObject(json);
    }
}
