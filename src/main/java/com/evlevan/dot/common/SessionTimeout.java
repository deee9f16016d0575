/*
 * Re-authenticates the stored user against the app login endpoint, then loads the matching profile
 * into PregAppApplication's caches and into SharedPreferences. sessionLogin and Login build the
 * same JSON body from LoginPref and wait for the Firebase messaging token through
 * sendOnceTokenKnown. They then queue a POST whose parser keeps the first part of the Set-Cookie
 * header in Login.sessionId. The userType in the reply picks displaySessionPatProfileDetails or
 * displaySessionDrProfileDetails. Those two read the context field, which only sessionLogin and
 * Login set, so one of them must run first on the shared instance.
 */
package com.evlevan.dot.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlevan.dot.R;
import com.evlevan.dot.services.VolleyGetRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. All callers share the token and context fields, so the latest
 * sessionLogin or Login call decides which context the profile listeners use.
 */
public class SessionTimeout {
    private static SessionTimeout _instance = null;
    private SessionTimeout() {
    }

    public static SessionTimeout getInstance() {
        if (_instance == null) {
            _instance = new SessionTimeout();
        }
        return _instance;
    }
    /**
     * Alias of this, used by the provider-profile listener to reach context from inside its
     * anonymous class. The patient-profile listener uses SessionTimeout.this instead.
     */
    SessionTimeout con = this;
    SharedPreferences sharedPref;

    /**
     * Firebase token, first read from LoginPref. sendOnceTokenKnown replaces it only when the
     * token task succeeds, so a failed task falls back to the stored value.
     */
    String token;
    /**
     * Application context saved by sessionLogin and Login. It is null until one of them runs, and
     * the profile listeners dereference it.
     */
    Context context;
    /**
     * Silent re-login with no dialog and no callback. A reply with success "true" and userType
     * Patient, Gynec or Patient_Support fetches the patient profile. Provider fetches the provider
     * profile with a null callback. Super Admin User, or a failed login, triggers nothing further.
     */
    public void sessionLogin(final Context context){
        // Keeps the application context rather than the caller's, so the field does not hold on to
        // an activity.
        this.context = context.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        final String logInId = sharedPref.getString("USER_NAME", "");
        // PASSWORD takes priority, and OTP goes into the body only when PASSWORD is absent.
        // org.json's put with a null value removes the key, so if both are missing the body has
        // neither key.
        final String password = sharedPref.getString("PASSWORD", null);
        final String otp = sharedPref.getString("OTP", null);
        token = sharedPref.getString("FireBaseRegisterId", "");

        final JSONObject loginData = new JSONObject();
        try {
            loginData.put("loginId", logInId);
            if (password != null) {
                loginData.put("password", password);
            } else {
                loginData.put("otp", otp);
            }
            loginData.put("firebaseRegisterId", token);
            loginData.put("loginMode", "Update");

        } catch (JSONException e) {
            // If a put throws, the request is still built with whatever keys were added before the
            // failure.
            e.printStackTrace();
        }

        final JsonObjectRequest loginReq = new JsonObjectRequest(Request.Method.POST ,"https://service.example/dot/appLogin", loginData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // success is read with getString and compared as text, so a JSON
                            // boolean true also matches "true". A missing success or userType key
                            // throws, and handling ends in the catch.
                            String success = response.getString("success");
                                String UserType= response.getString("userType");
                                if(success.equals("true") && (UserType.equals("Patient") || UserType.equals("Gynec"))){
                                    displaySessionPatProfileDetails();


                                }else if(success.equals("true") && UserType.equals("Provider")){
                                    displaySessionDrProfileDetails(null);

                                }else if(success.equals("true") && UserType.equals("Patient_Support")){
                                    displaySessionPatProfileDetails();

                                }else if(success.equals("true") && UserType.equals("Super Admin User")){

                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for errors that got no HTTP reply, such as timeouts or
                // no connection, so the status code is logged only when present.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e("Status code", String.valueOf(networkResponse.statusCode));
                }

                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested
                // first; otherwise it would be logged as NetworkError. Errors are only logged
                // here, with no retry and no callback.
                if (error instanceof TimeoutError) {
                    Log.e("Volley", "TimeoutError");
                } else if (error instanceof NoConnectionError) {
                    Log.e("Volley", "NoConnectionError");
                } else if (error instanceof AuthFailureError) {
                    Log.e("Volley", "AuthFailureError");
                } else if (error instanceof ServerError) {
                    Log.e("Volley", "ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e("Volley", "NetworkError");
                } else if (error instanceof ParseError) {
                    Log.e("Volley", "ParseError");
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Fixed headers sent with every login request; the Content-Type matches the UTF-8
                // JSON produced by getBody.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "Apache-HttpClient/UNA");
                params.put("X-Requested-With", "XMLHttpRequest");
                params.put("Accept", "application/json");
                return params;
            }
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Keeps only the text before the first semicolon. Example: a header SESSIONID=abc;
                // Path=/; HttpOnly leaves SESSIONID=abc in Login.sessionId. A reply without
                // Set-Cookie sets it to null.
                Login.sessionId = response.headers.get("Set-Cookie");

                if (Login.sessionId != null && Login.sessionId.length() > 0) {

                    String[] cookieParts = Login.sessionId.split(";");

                    Login.sessionId = cookieParts[0];


                }

                Response.success(Login.sessionId, HttpHeaderParser.parseCacheHeaders(response));

                // The reply body is still parsed by JsonObjectRequest, so onResponse receives the
                // JSON object as usual.
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                // JsonObjectRequest serializes its body when constructed. Overriding getBody
                // re-serializes loginData at send time, so the firebaseRegisterId put later in
                // sendOnceTokenKnown is included.
                return loginData.toString().getBytes(StandardCharsets.UTF_8);
            }

        };

        // The request is not queued here; sendOnceTokenKnown queues it from the token callback.
        sendOnceTokenKnown(loginData, loginReq);
        loginReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    // the request goes once the FCM token is known, so the current token is sent
    private void sendOnceTokenKnown(final JSONObject loginData, final JsonObjectRequest loginReq){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure, token keeps the LoginPref value read earlier, and the login
                        // is still sent.
                        if (task.isSuccessful()) {
                            // Get new FCM registration token
                            token = task.getResult();
                        }
                        try {
                            // Overwrites the firebaseRegisterId put at build time. Because getBody
                            // reads loginData when sending, this is the value that goes out.
                            loginData.put("firebaseRegisterId", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Queued through the one-argument overload, which tags the request with
                        // the application TAG and sets its retry policy.
                        PregAppApplication.getInstance().addToRequestQueue(loginReq);
                    }
                });
    }

    /**
     * Caches the data object in PregAppApplication and copies the employee listName and email into
     * MyPref. callback may be null. When present, it gets true as soon as success is "true",
     * before the prefs are written. It gets false for any other success value, a JSON error, an
     * empty reply or a network error.
     */
    public void displaySessionDrProfileDetails(final VolleyCallback callback){

        VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://service.example/dot/api/provider/profile",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // An empty JSON object counts as failure and is not parsed.
                        if (response.length() > 0) {

                            try {

                                String success = response.getString("success");

                                if (success.equals("true")) {

                                    PregAppApplication.setDoctorProfileDetails(response.getJSONObject("data"));
                                    if(callback != null) {
                                        callback.onSuccess(true);
                                    }


                                    JSONObject data = PregAppApplication.getDoctorProfileDetails();
                                    try {
                                        // Runs in its own try block. A missing provider.employee
                                        // path only skips the prefs write; the cached profile and
                                        // the earlier true callback stay in place.
                                        JSONObject employee = data.getJSONObject("provider").getJSONObject("employee");
                                        SharedPreferences.Editor editor = con.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                                        editor.putString("username", employee.getString("listName"));
                                        editor.putString("email", employee.getString("email"));
                                        // commit writes the prefs synchronously, before the
                                        // listener returns.
                                        editor.commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else

                                {
                                    JSONArray errors = new JSONArray(response.getString("errors"));
                                    if(callback != null) {
                                        callback.onSuccess(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(callback != null) {
                                    callback.onSuccess(false);
                                }
                            }
                        } else {

                            Log.d("Login", "Response Empty");
                            if(callback != null) {
                                callback.onSuccess(false);
                            }

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onSuccess(false);
                }
            }

        });

        PregAppApplication.getInstance().addToRequestQueue(jsonObjReq);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Caches data.patients and saves the name, patient id, email, first appointment's opId and a
     * pregnancy flag into MyPref_Patient. It reports nothing to callers: errors and empty replies
     * are only logged or ignored.
     */
    public void displaySessionPatProfileDetails(){

        VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://service.example/dot/api/patient/profile",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.length() > 0) {

                            try {

                                String success = response.getString("success");

                                if (success.equals("true")) {

                                    PregAppApplication.setPatientProfileDetails(response.getJSONObject("data").getJSONObject("patients"));

                                    JSONObject data = PregAppApplication.getPatientProfileDetails();

                                    try {
                                        // optJSONObject(0) returns null for an empty list, so with
                                        // no appointments opId is not written and any earlier
                                        // stored opId remains. A missing appointments key throws
                                        // instead and skips the whole prefs write.
                                        JSONArray appointments = data.getJSONArray("appointments");
                                        JSONObject appointmentsO = appointments.optJSONObject(0);
                                        JSONObject encounter = appointmentsO != null ? appointmentsO.getJSONObject("encounter") : null;
                                        SharedPreferences.Editor editor = SessionTimeout.this.context.getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).edit();
                                        editor.putString("username", data.getString("firstName"));
                                        editor.putString("PatientId", data.getString("patientId"));
                                        editor.putString("email", data.getString("emailId"));
                                        if (encounter != null) {
                                            editor.putString("opId", encounter.getString("opId"));
                                        }
                                        // pregnantLady is true whenever firstDateOfLastPeriod is
                                        // present and not JSON null, whatever its value. An absent
                                        // or null value gives false.
                                        if (data.isNull("firstDateOfLastPeriod")) {
                                            editor.putBoolean("pregnantLady", false);
                                        } else {
                                            editor.putBoolean("pregnantLady", true);
                                        }
                                        editor.commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else

                                {
                                    JSONArray errors = new JSONArray(response.getString("errors"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        } else {

                            Log.d("Login", "Response Empty");


                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        PregAppApplication.getInstance().addToRequestQueue(jsonObjReq);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * Interactive login: the same request as sessionLogin, plus a progress dialog and a callback
     * that is called without null checks, so it must not be null. Patient, Gynec and
     * Patient_Support get true at once, then load the patient profile. Provider defers the result
     * to displaySessionDrProfileDetails. Any other userType with success "true" gets true, and
     * anything else gets false. Example: success "true" with userType "Provider" yields true only
     * if the provider profile reply also has success "true".
     */
    public void Login(final VolleyCallback callback, final Context context){
        this.context = context.getApplicationContext();
        // Uses the caller's context, not the application context, because a dialog needs an
        // activity window.
        final ProgressDialog pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        // The user cannot close it; each listener dismisses it before doing anything else.
        pd.setCancelable(false);
        SharedPreferences sharedPref = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        final String logInId = sharedPref.getString("USER_NAME", "");
        final String password = sharedPref.getString("PASSWORD", null);
        final String otp = sharedPref.getString("OTP", null);
        token = sharedPref.getString("FireBaseRegisterId", "");

        final JSONObject loginData = new JSONObject();
        try {
            loginData.put("loginId", logInId);
            if (password != null) {
                loginData.put("password", password);
            } else {
                loginData.put("otp", otp);
            }
            loginData.put("firebaseRegisterId", token);
            loginData.put("loginMode", "Update");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest loginReq = new JsonObjectRequest(Request.Method.POST ,"https://service.example/dot/appLogin", loginData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (pd != null) {
                            pd.dismiss();
                        }

                        try {
                            String success = response.getString("success");
                            String UserType= response.getString("userType");
                            if(success.equals("true") && (UserType.equals("Patient") || UserType.equals("Gynec"))){
                                callback.onSuccess(true);
                                displaySessionPatProfileDetails();


                            }else if(success.equals("true") && UserType.equals("Provider")){
                                displaySessionDrProfileDetails(callback);

                            }else if(success.equals("true") && UserType.equals("Patient_Support")){
                                callback.onSuccess(true);
                                displaySessionPatProfileDetails();

                            }else if(success.equals("true")){
                                callback.onSuccess(true);

                            }else {
                                callback.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply lacking success or userType reports false.
                            callback.onSuccess(false);
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null) {
                    pd.dismiss();
                }
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e("Status code", String.valueOf(networkResponse.statusCode));
                }

                if (error instanceof TimeoutError) {
                    Log.e("Volley", "TimeoutError");
                } else if (error instanceof NoConnectionError) {
                    Log.e("Volley", "NoConnectionError");
                } else if (error instanceof AuthFailureError) {
                    Log.e("Volley", "AuthFailureError");
                } else if (error instanceof ServerError) {
                    Log.e("Volley", "ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e("Volley", "NetworkError");
                } else if (error instanceof ParseError) {
                    Log.e("Volley", "ParseError");
                }
                // Unlike sessionLogin, a network error is reported to the caller as false after
                // logging.
                callback.onSuccess(false);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "Apache-HttpClient/UNA");
                params.put("X-Requested-With", "XMLHttpRequest");
                params.put("Accept", "application/json");
                return params;
            }
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Same cookie trimming as in sessionLogin, written to the same static
                // Login.sessionId.
                Login.sessionId = response.headers.get("Set-Cookie");

                if (Login.sessionId != null && Login.sessionId.length() > 0) {

                    String[] cookieParts = Login.sessionId.split(";");

                    Login.sessionId = cookieParts[0];


                }

                Response.success(Login.sessionId, HttpHeaderParser.parseCacheHeaders(response));

                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                // Re-serialized at send time, so the token put in sendOnceTokenKnown is included.
                return loginData.toString().getBytes(StandardCharsets.UTF_8);
            }

        };

        // Queuing waits for the Firebase token task, so the dialog stays up until that task
        // completes and the login reply arrives.
        sendOnceTokenKnown(loginData, loginReq);
        loginReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Single-method result hook: true means the login succeeded, and for providers also the
     * profile fetch.
     */
    public interface VolleyCallback {
        void onSuccess(boolean result);
    }
}
