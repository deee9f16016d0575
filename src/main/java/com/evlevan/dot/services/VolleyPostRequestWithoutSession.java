/*
 * Sends the same JSON POST as VolleyPostRequest, but withSession is false, so no Cookie header is
 * sent even when Login.sessionId is set. The reply is parsed as a JSON object, or ends as a
 * ParseError.
 */
package com.evlevan.dot.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPostRequestWithoutSession extends JsonSessionRequest<JSONObject> {

    public VolleyPostRequestWithoutSession(Context context, String url, JSONObject body,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, listener, errorListener, false);
    }

    @Override
    JSONObject parse(String json) throws JSONException {
        return json.isEmpty() ? new JSONObject() : new JSONObject(json);
    }
}
