/*
 * Sends a GET with no body and the session cookie, and parses the reply as a JSONArray. A reply
 * that is a JSON object or other text ends as a ParseError for the error listener.
 */
package com.evlevan.dot.services;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class VolleyGetArrayRequest extends JsonSessionRequest<JSONArray> {

    public VolleyGetArrayRequest(String url, Response.Listener<JSONArray> listener,
                                 Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener, true);
    }

    @Override
    JSONArray parse(String json) throws JSONException {
        return json.isEmpty() ? new JSONArray() : new JSONArray(json);
    }
}
