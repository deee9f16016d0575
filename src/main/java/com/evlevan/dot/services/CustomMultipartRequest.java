/*
 * Sends a prebuilt Apache HttpEntity, such as a multipart form, as the body of a Volley POST and
 * hands the raw reply text to the listener. The entity supplies both the Content-Type value and
 * the body bytes. Headers come from JsonSessionRequest.headers with the JSON content type left
 * out, so the entity's own type stands, and with the session cookie added when one is held.
 */
package com.evlevan.dot.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomMultipartRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    private final HttpEntity mEntity;

    public CustomMultipartRequest(String url, Response.ErrorListener errorListener,
                                  Response.Listener<String> listener, HttpEntity entity) {
        super(Request.Method.POST, url, errorListener);
        mListener = listener;
        mEntity = entity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return JsonSessionRequest.headers(false, true);
    }

    @Override
    public String getBodyContentType() {
        // Returns whatever type the entity declares; for a multipart entity this is the value that
        // carries the boundary between its parts.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body is buffered in memory before sending. getBody may only throw
            // AuthFailureError, so an IOException is wrapped in one.
            mEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("Unable to write multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the reply's Content-Type, or Volley's default when none is
            // named.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unknown.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
