/*
 * Acts as the launch screen. It first compares the installed version name with a version read from
 * the app's store listing, and only when the two match does it decide where the user goes next.
 * With stored credentials it logs in again, sending the Firebase messaging token, and the returned
 * user type picks a profile request; a successful profile request saves details to shared
 * preferences and opens that type's menu. Without stored credentials it waits three seconds, then
 * either logs in again when a session cookie is already held or opens onboarding or Login.
 * Companion types and common advertisements are loaded into application-wide state alongside this.
 * The token, stored credentials and static version strings are shared by these asynchronous
 * callbacks, and login runs only once a token exists.
 */
package com.evlevan.dot.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;
import com.evlevan.dot.superUser.PatientsList;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the no-credentials branch of showLogin routes the user, so that
     * path keeps the splash on screen for three seconds; logins with stored credentials start
     * without this delay.
     */
    private static int SPLASH_TIME_OUT = 3000; //milliseconds
    ViewPager advertisementStrip;
    private static int currentPage;
    Button closeadvertisement;
    /**
     * Static, so the version task can set it from its background thread; it holds the installed
     * version name once doInBackground has run and is only read for logging.
     */
    private static String current_version;
    /**
     * Version text read from the store page by the background task and read by onPostExecute and
     * both update dialogs. It is not assigned when the page fetch throws IOException, and being
     * static it outlives a single instance of this activity.
     */
    private static String latestVersion;
    Context mContext;
    /**
     * Set in onCreate from the AreYouPREG flag in the PREG preferences, defaulting to false when
     * the flag was never stored.
     */
    public Boolean pregnant = false;
    SharedPreferences PrefsPreg;
    /**
     * Values saved in LoginPref by an earlier login; showLogin treats a user name plus either a
     * password or an OTP as enough to log in again without opening the Login screen.
     */
    String userName, password, otp;

    RequestQueue requestQueue;
    public String linked;
    /**
     * Progress dialog built in onCreate with the app's alert style; the patient branch and the
     * failure branch of the login response dismiss it only when it is showing.
     */
    ProgressDialog pd;

    Set<String> set = new HashSet<String>();
    /**
     * Distinct hospital names from the doctor profile response, saved under hospitalName; nothing
     * in this class clears it, so a second doctor profile response in the same instance would add
     * to the earlier names.
     */
    Set<String> hospitalName = new HashSet<String>();
    /**
     * Register key to hospital name, filled only for hospitals that have both values and saved as
     * a JSON string under hospitalKeyName; a repeated key keeps the last name seen.
     */
    HashMap<String, String> hospitalNameByKey = new HashMap<String, String>();
    /**
     * Hospital id to hospital name, filled only when both are non-null and saved as a JSON string
     * under hospitalIdName.
     */
    HashMap<String, String> hashMapHospitalId = new HashMap<String, String>();
    /**
     * Strings in the form "name : key", one per hospital that has both values, later copied into
     * the string set saved under mylist.
     */
    List<String> hospitalEntries = new ArrayList<String>();
    SharedPreferences prefs;
    /**
     * Replaced with a fresh list at the start of getAddDetails and filled with at most five
     * advertisements once the ads response arrives.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<AdModel>();
    AdModel adModel = new AdModel();
    String advertisementUrl;
    String musicStatus;
    private PrefManager prefManager;
    /**
     * Firebase messaging registration token, filled asynchronously from onCreate or showLogin;
     * login sends it as firebaseRegisterId, and showLogin only calls login once it is non-null.
     */
    private String token;
    /**
     * Limits getCompanionTypes to one session re-login and retry after a failure with no server
     * response, so repeated failures cannot loop; a successful response clears it so a later
     * failure may retry again.
     */
    private boolean companionTypesRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("LoginPref", MODE_PRIVATE).getString("Theme","Preg_Theme");

        pd = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        setContentView(R.layout.splash_screen);
        forceUpdate();

        // The token task completes later; if it has not finished by the time showLogin runs,
        // showLogin requests the token again itself.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();

                    }
                });
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        prefs = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE);

        userName = prefs.getString("USER_NAME", null);
        password = prefs.getString("PASSWORD", null);
        otp=prefs.getString("OTP",null);
        Log.d("Splash","userName"+userName);

        getCompanionTypes();
        // The pregnancy flag lives in its own PREG preferences file, separate from LoginPref.
        PrefsPreg = getApplicationContext().getSharedPreferences("PREG", MODE_PRIVATE);
        pregnant = PrefsPreg.getBoolean("AreYouPREG", false);
        getAddDetails();
    }

    /**
     * Posts the stored credentials with loginMode Update. A stored password takes precedence, and
     * the OTP is sent only when no password was saved. The response's success flag and userType
     * pick the next step: each recognised type saves its login details to LoginPref and starts
     * that type's profile request, while Super Admin User goes straight to PatientsList. Any other
     * type, or a success other than true, returns to Login and shows the server's errorMessage.
     */
    public void login() {
        JSONObject loginObj = new JSONObject();
        try {
            loginObj.put("loginId", userName);
            if (password!=null) {
                loginObj.put("password", password);
            }else{
                loginObj.put("otp",otp);
            }
            // Every call to login comes from showLogin after token was found non-null, so
            // firebaseRegisterId is present in the body.
            loginObj.put("firebaseRegisterId", token);
            loginObj.put("loginMode", "Update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/dot/appLogin", loginObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    //read success and user type from the login response and store the login details in preferences
                    String success = response.getString("success");
                    String userType = response.getString("userType");
                    // success, userType and isLink are all read with getString; if any key is
                    // missing, JSONException is thrown, the catch below only prints it, no branch
                    // runs and the splash stays open.
                    linked = response.getString("isLink");

                    // Patients reset isDoctorSelected to false before the profile request; the
                    // profile response sets it to true again only when the profile carries both a
                    // hospital and a doctor.
                    if (success.equals("true") && userType.equals("Patient")) {

                        //collapse the dialog
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        //creating shared preferences to store patient selected doctor details
                        SharedPreferences.Editor ds = getApplicationContext().getSharedPreferences("PatProfilePref", MODE_PRIVATE).edit();
                        ds.putBoolean("isDoctorSelected", false);
                        ds.commit();

                        //storing username and password in shared preferences
                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        // On an OTP login password is null here, and putting a null string removes
                        // the PASSWORD key, so the next launch again takes the OTP path with the
                        // stored OTP.
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        spe.commit();

                        //this method stores patients other required details in shared preferences
                        displayPatProfileDetails();


                    }

                    else if (success.equals("true") && userType.equals("Provider_Support")) {

                        // Provider support users store the messaging token as FireBaseRegisterId
                        // but no password, and load their own profile through getProfileDetails.
                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("USER_TYPE", userType);
                        spe.putString("FireBaseRegisterId", token);
                        spe.commit();
                        getProfileDetails();


                    }

                    else if (success.equals("true") && userType.equals("Gynec")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        spe.commit();
                        displayPatProfileDetails();


                    }
                    //Doctor Login
                    else if (success.equals("true") && userType.equals("Provider")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        // Doctors switch the stored theme to Doc_Theme before their profile loads.
                        spe.putString("Theme","Doc_Theme");
                        spe.putString("USER_TYPE", userType);
                        spe.commit();
                        displayDrProfileDetails();
                    }
                    //Lab Login
                    else if (success.equals("true") && userType.equals("Lab")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        // Lab users, like pharmacy users, also keep the messaging token under
                        // FireBaseRegisterId.
                        spe.putString("FireBaseRegisterId", token);
                        spe.commit();
                        displayLabProfileDetails();
                    }
                    //Pharmacy Login
                    else if (success.equals("true") && userType.equals("Pharmacy")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        spe.putString("FireBaseRegisterId", token);
                        spe.commit();
                        displayPharmacyProfileDetails();
                    }

                    else if (success.equals("true") && userType.equals("Patient_Support")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        spe.commit();
                        displayPatProfileDetails();


                    }


                    else if (success.equals("true") && userType.equals("Super Admin User")) {

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                        spe.putString("USER_NAME", userName);
                        spe.putString("PASSWORD", password);
                        spe.putString("USER_TYPE", userType);
                        spe.putString("Theme","Doc_Theme");
                        spe.commit();
                        // Super admins skip any profile request, and the splash is not finished
                        // here, so it stays on the back stack beneath PatientsList.
                        startActivity(new Intent(SplashScreen.this, PatientsList.class));

                    }

                    else {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // CLEAR_TOP together with finish leaves Login as the visible screen with
                        // the splash removed; the toast is built after navigation starts, from the
                        // application context.
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        SplashScreen.this.finish();
                        Toast.makeText(getApplicationContext(), "login Failed" + response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged and toasted, so the splash remains with no navigation.
                // The toast appears only when the server answered with a status code; Volley's
                // error subclasses are logged by type for diagnosis.
                NetworkResponse networkResponses = error.networkResponse;
                if(networkResponses != null)
                {
                    Log.e("Status code", String.valueOf(networkResponses.statusCode));
                    Toast.makeText(getApplicationContext(), "Server down or Other network issues", Toast.LENGTH_SHORT).show();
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


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers mark the body and the expected reply as JSON and send a fixed user agent
                // and the X-Requested-With marker.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // keep only the session cookie value for later requests
                Login.sessionId = response.headers.get("Set-Cookie");
                if (Login.sessionId != null && Login.sessionId.length() > 0)
                    Login.sessionId = Login.sessionId.split(";")[0];

                Response.success(Login.sessionId, HttpHeaderParser.parseCacheHeaders(response));
                return super.parseNetworkResponse(response);
            }

        };
        requestQueue.add(jsObjRequest);
        // Initial timeout 0 ms, one retry, backoff multiplier 1; Volley grows the timeout by
        // timeout times multiplier on each retry, so it stays at 0 ms for both tries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

    }

    private void displayPharmacyProfileDetails() {
        // On success true it saves data.pharmacyId to MyPref_pharmacy and replaces the splash with
        // PharmacyMenu. A success other than true only parses the errors array, and an empty
        // object only logs, so both leave the splash open; a request error goes to profileFailed.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/pharm/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref_pharmacy", MODE_PRIVATE).edit();
                            spe.putString("pharmacyId", obj.getString("pharmacyId"));
                            spe.commit();
                            startActivity(new Intent(SplashScreen.this, PharmacyMenu.class));
                            finish();
                        } else {
                            new JSONArray(response.getString("errors"));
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
                profileFailed();
            }
        });
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

    }


    private void displayLabProfileDetails() {
        // Works like the pharmacy request: on success true data.labId is saved to MyPref_lab and
        // LabMenu replaces the splash; other answers leave the splash open, and request errors go
        // to profileFailed.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/lab/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref_lab", MODE_PRIVATE).edit();
                            spe.putString("labId", obj.getString("labId"));
                            spe.commit();
                            startActivity(new Intent(SplashScreen.this, LabMenu.class));
                            finish();
                        } else {
                            new JSONArray(response.getString("errors"));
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
                profileFailed();
            }
        });
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

    }


    //displaying all the Doctor details in different shared preferences to access throughout the application
    public void displayDrProfileDetails() {


        // On success true the whole data object is kept in PregAppApplication and read back as
        // profileData, from which the doctor's name, hospitals, contact details, provider id and
        // speciality go to MyPref before DrMenu opens.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/provider/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            PregAppApplication.setDoctorProfileDetails(obj);

                            SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                            JSONObject profileData = PregAppApplication.getDoctorProfileDetails();
                            // A JSONException inside this block skips the commit below but not the
                            // navigation after it, so DrMenu still opens while MyPref keeps
                            // whatever it held before.
                            try {

                                JSONObject jsonObj = profileData.getJSONObject("provider");
                                JSONObject empObj = jsonObj.getJSONObject("employee");
                                spe.putString("username", empObj.getString("listName"));


                                JSONArray hospitalarray = profileData.getJSONArray("hospitals");
                                // Example: one hospital with hospitalName City, registerKey K1 and
                                // hospitalId 7 gives hospitalName {City}, hospitalNameByKey
                                // {K1=City}, hospitalEntries ["City : K1"] and hashMapHospitalId
                                // {7=City}; a hospital with a null name adds to none of them.
                                for (int i = 0, size = hospitalarray.length(); i < size; i++) {
                                    JSONObject jsonObjects = hospitalarray.getJSONObject(i);

                                    if (!jsonObjects.isNull("hospitalName")) {
                                        hospitalName.add(jsonObjects.getString("hospitalName"));

                                    }

                                    if (!jsonObjects.isNull("registerKey") && !jsonObjects.isNull("hospitalName")) {

                                        hospitalNameByKey.put(jsonObjects.getString("registerKey"), jsonObjects.getString("hospitalName"));
                                        hospitalEntries.add(jsonObjects.getString("hospitalName") + " : " + jsonObjects.getString("registerKey"));

                                    }

                                    if (!jsonObjects.isNull("hospitalId") && !jsonObjects.isNull("hospitalName")) {

                                        hashMapHospitalId.put(jsonObjects.getString("hospitalId"), jsonObjects.getString("hospitalName"));

                                    }

                                }

                                // Both maps are saved as pretty-printed JSON strings under
                                // hospitalKeyName and hospitalIdName, so readers must parse them
                                // back as String to String maps; for the example above
                                // hospitalKeyName holds an object mapping K1 to City.
                                Gson hospGson = new GsonBuilder()
                                        .enableComplexMapKeySerialization()
                                        .setPrettyPrinting()
                                        .create();
                                Type stringStringMap = new TypeToken<HashMap<String, String>>() {
                                }.getType();
                                String json = hospGson.toJson(hospitalNameByKey, stringStringMap);

                                Gson hospGson1 = new GsonBuilder()
                                        .enableComplexMapKeySerialization()
                                        .setPrettyPrinting()
                                        .create();
                                Type stringStringMap1 = new TypeToken<HashMap<String, String>>() {
                                }.getType();
                                String json1 = hospGson1.toJson(hashMapHospitalId, stringStringMap1);
                                spe.putString("hospitalIdName", json1);
                                // Preferences can only hold an unordered string set, so the list
                                // is copied into a set first; duplicate "name : key" entries
                                // collapse into one.
                                Set<String> set1 = new HashSet<String>();
                                set1.addAll(hospitalEntries);

                                spe.putStringSet("mylist", set1);
                                spe.putStringSet("hospitalName", hospitalName);
                                spe.putString("hospitalKeyName", json);


                                // A JSON null mobile is stored as a null string, which removes
                                // mobileNumberv rather than keeping an earlier number.
                                if (!empObj.isNull("mobile")) {
                                    spe.putString("mobileNumberv", empObj.getString("mobile"));

                                } else {
                                    spe.putString("mobileNumberv", null);
                                }

                                spe.putString("email", empObj.getString("email"));


                                if(!profileData.getJSONObject("provider").isNull("providerId")){
                                    spe.putString("providerId", profileData.getJSONObject("provider").getString("providerId"));
                                }
                                else {
                                    spe.putString("providerId", null);
                                }

                                // When specialityType is null the speciality key is removed; when
                                // it exists but its speciality is null nothing is written, so an
                                // earlier value stays.
                                if (!profileData.getJSONObject("provider").isNull("specialityType")) {
                                    if (!profileData.getJSONObject("provider").getJSONObject("specialityType").isNull("speciality")) {
                                        spe.putString("speciality", profileData.getJSONObject("provider").getJSONObject("specialityType").getString("speciality"));
                                    }
                                } else {
                                    spe.putString("speciality", null);
                                }


                                spe.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // CLEAR_TOP and finish keep the splash out of the back stack behind
                            // DrMenu.
                            Intent intent = new Intent(SplashScreen.this, DrMenu.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            SplashScreen.this.finish();

                        } else {
                            new JSONArray(response.getString("errors"));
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
                profileFailed();
            }
        });
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        // Unlike the other profile requests, this one keeps the queue's default retry policy.
        requestQueue.add(volleyGetRequest);

    }

    //fetching relationship types and the referral amount
    private void getCompanionTypes() {
        // The whole data object goes to PregAppApplication as the relationship types, and its
        // referralAmount is saved as RefferalAmount in MyPref_Patient. A failure without a network
        // response triggers one re-login through SessionTimeout followed by a second call; a
        // second such failure shows the no-internet toast, and failures that carry a server
        // response are ignored.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/getDetails", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared on any response so that a failure on a later call can again use its one
                // retry.
                companionTypesRetried = false;
                try {
                    Log.d("responsy", String.valueOf(response));
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONObject companionObj = response.getJSONObject("data");
                        PregAppApplication.setRelationshipType(response.getJSONObject("data"));
                        Log.d("arrayt", "is "+companionObj);

                        SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref_Patient", MODE_PRIVATE).edit();
                        spe.putString("RefferalAmount", companionObj.getString("referralAmount"));
                        spe.commit();
                        Log.d("xcv", "is "+ companionObj.getString("referralAmount"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null && !companionTypesRetried) {
                    companionTypesRetried = true;
                    // The retry happens only when SessionTimeout calls onSuccess; the boolean it
                    // passes is ignored, so the second call runs whatever the result.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getCompanionTypes();
                        }
                    }, SplashScreen.this);
                } else if (error.networkResponse == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                }


            }
        });
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

    }

    //displaying all the Patient details in different shared preferences to access along the application
    public void displayPatProfileDetails() {

        // data.patients is kept application-wide as the patient profile and the whole data object
        // as the complete details. Patient fields go to MyPref_Patient and, when a doctor is
        // attached, doctor fields go to PatProfilePref. PatientMenu opens after any success true,
        // because the inner catch absorbs a missing field; it then skips the remaining writes and
        // the MyPref_Patient commit.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/patient/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            PregAppApplication.setPatientProfileDetails(obj.getJSONObject("patients")); //storing the Patient Json Object in Global Variable
                            PregAppApplication.setPatProfileCompleteDetails(obj);
                            JSONObject profileData = PregAppApplication.getPatientProfileDetails();

                            try {

                                SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref_Patient", MODE_PRIVATE).edit();
                                // The referral amount from the profile is saved under
                                // referrelAmount, a different key from the RefferalAmount that
                                // getCompanionTypes writes.
                                if(!obj.isNull("referralAmount")){
                                   spe.putString("referrelAmount", obj.getString("referralAmount"));
                                }

                                if (!profileData.isNull("firstName")) {
                                    spe.putString("username", profileData.getString("firstName"));
                                } else {
                                    spe.putString("username", null);
                                }
                                if (!profileData.isNull("mobileNumber")) {
                                    spe.putString("mobileNumberv", profileData.getString("mobileNumber"));
                                } else {
                                    spe.putString("mobileNumberv", null);
                                }
                                // patientId, emailId and emergencyContactNumber are read without a
                                // null check; a missing key throws, skips every later write and
                                // leaves MyPref_Patient uncommitted.
                                spe.putString("PatientId", profileData.getString("patientId"));
                                spe.putString("email", profileData.getString("emailId"));
                                spe.putString("emergencyContactNumber", profileData.getString("emergencyContactNumber"));

                                if (!profileData.isNull("appointments")) {
                                    JSONArray array = profileData.getJSONArray("appointments");
                                    // Only the first appointment's encounter opId is saved; an
                                    // empty array leaves any earlier opId in place.
                                    if (array.length() != 0)
                                        spe.putString("opId", array.getJSONObject(0).getJSONObject("encounter").getString("opId"));
                                }

                                if(!profileData.isNull("hospital")){

                                    JSONObject hosp = profileData.getJSONObject("hospital");
                                    spe.putString("hospitalName", hosp.getString("hospitalName"));
                                    spe.putString("hospitalRegNumber", hosp.getString("registrationNumber"));
                                    spe.putString("hospitalRegKey", hosp.getString("registerKey"));
                                    spe.putString("hospitalId", hosp.getString("hospitalId"));
                                    spe.putString("hospitalAddress", hosp.getString("address"));

                                }

                                // Both hospital and doctor must be present; a doctor without a
                                // hospital counts as no doctor selected and falls to the else
                                // branch.
                                if(!profileData.isNull("hospital") && !profileData.isNull("doctor")){
                                    JSONObject doc = profileData.getJSONObject("doctor");
                                    Log.d("doctorpobey",doc.toString());

                                    SharedPreferences.Editor ds = getApplicationContext().getSharedPreferences("PatProfilePref", MODE_PRIVATE).edit();
                                    ds.putString ("providerId",doc.getString("providerId") );
                                    ds.putBoolean("isDoctorSelected", true);
                                    ds.putString("firstName", doc.getString("firstName"));
                                    ds.putString("registerKey",  doc.getString("registerKey"));
                                    // profilePictureFile is built from the doctor's imagePath,
                                    // whereas DrPic is built from the file path and newFileName,
                                    // or removed when the doctor has no picture file.
                                    ds.putString("profilePictureFile", "https://backend.example/dot" + doc.getString("imagePath"));

                                    if (!doc.isNull("profilePictureFile")) {
                                        ds.putString("DrPic", "https://backend.example/dot/file/" + doc.getJSONObject("profilePictureFile").getString("newFileName"));
                                    } else {
                                        ds.putString("DrPic", null);
                                    }
                                    ds.putString("videoCharges", doc.getString("videoCharges"));
                                    ds.putString("reviewCharges",doc.getString("reviewCharges"));
                                    ds.putString("followUpCharges",doc.getString("followUpCharges"));
                                    ds.putString("appointmentMorningStartTime", doc.getString("appointmentMorningStartTime"));
                                    ds.putString("appointmentMorningEndTime",doc.getString("appointmentMorningEndTime") );
                                    ds.putString("appointmentEveningStartTime", doc.getString("appointmentEveningStartTime"));
                                    ds.putString("appointmentEveningEndTime", doc.getString("appointmentEveningEndTime"));
                                    ds.putString("qualification", doc.getString("qualification"));
                                    ds.putString("experience", doc.getString("experience"));
                                    ds.putString("detailedProfile", doc.getString("detailedProfile"));
                                    ds.putString("websiteUrl",doc.getString("websiteUrl"));


                                    if (!doc.isNull("specialityType")) {

                                        ds.putString("speciality", doc.getJSONObject("specialityType").getString("speciality"));
                                    }
                                    // The doctor preferences are committed on their own, so a
                                    // later exception can still leave PatProfilePref updated while
                                    // MyPref_Patient is not.
                                    ds.commit();


                                    }
                                else{

                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("PatProfilePref", MODE_PRIVATE);
                                    SharedPreferences.Editor ds = prefs.edit();
                                    ds.putBoolean("isDoctorSelected", false);
                                    ds.commit();
                                    // The flag is read back only to log it.
                                    boolean b=prefs.getBoolean("isDoctorSelected",false);
                                    Log.d("kavi","response is for doc selected:   "+b);

                                }




                                // Commits every patient field gathered above in one write.
                                spe.commit();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            openPatientMenu();


                        } else {
                            new JSONArray(response.getString("errors"));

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
                profileFailed();
            }
        });
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

    }

    private void  openPatientMenu(){
        // CLEAR_TOP plus finish replaces the splash with PatientMenu, the shared end point of the
        // patient, Gynec and Patient_Support logins.
        Intent intent = new Intent(SplashScreen.this, PatientMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        SplashScreen.this.finish();

    }

    //a profile that cannot be fetched after the login leaves the splash for Login, as a failed login does
    private void profileFailed(){
        // The error listeners of all five profile requests call this, so any failed profile fetch
        // ends here.
        Toast.makeText(getApplicationContext(), "Server down or Other network issues", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        SplashScreen.this.finish();
    }



    /**
     * Reads the installed versionName through PackageManager and hands it to the background task;
     * the task's result decides whether the user may continue past the splash.
     */
    public void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;

        new ForceUpdateAsync(currentVersion, this).execute();

    }

    /**
     * Fetches the store page off the main thread because the page fetch is a blocking network
     * call. Its result travels through the static latestVersion, not through the returned
     * JSONObject, which is always a new empty object.
     */
    public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {

        private final String currentVersion;
        /**
         * The activity that started the task, used for the package name, string resources and the
         * update dialog.
         */
        private Context context;

        public ForceUpdateAsync(String currentVersion, Context context) {
            this.currentVersion = currentVersion;
            this.context = context;
        }



        @Override
        protected JSONObject doInBackground(String... params) {
            current_version = currentVersion;
            Log.d("test", "version of app :  current version;  " + currentVersion);

            // Loads the store listing with a 30 second timeout and a desktop browser user agent,
            // takes the first element matching the CSS selector and keeps only that element's own
            // text as the latest version; an IOException is printed and leaves latestVersion
            // unchanged.
            try {
                // read the published version from the Play Store page
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
                Log.d("test", "version of app :  latest version;  " + latestVersion);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return new JSONObject();

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A null latestVersion runs neither branch, so no navigation happens. Otherwise the
            // comparison is exact apart from letter case, so any difference, older or newer,
            // blocks use: installed 2.1 against listed 2.10 shows the dialog, while 2.1 against
            // 2.1 continues to showLogin.
            if (latestVersion != null) {
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    showForceUpdateDialog();
                    Toast.makeText(SplashScreen.this,"Till you Update the app, you are not allowed to use the application.Please Update the App from PlayStore",Toast.LENGTH_LONG).show();

                } else {
                    showLogin();
                }
            }

            super.onPostExecute(jsonObject);
        }

        /**
         * Non-cancelable, so back presses and outside taps cannot dismiss it; Update opens the
         * store app through a market URI for this package and finishes the splash. The message
         * wraps the latest version between two string resources.
         */
        public void showForceUpdateDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setTitle(context.getString(R.string.youAreNotUpdatedTitle));
            builder.setMessage(context.getString(R.string.youAreNotUpdatedMessage) + " " + latestVersion +
                    context.getString(R.string.youAreNotUpdatedMessage1));

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    dialog.cancel();
                    SplashScreen.this.finish();

                }
            });

            builder.show();
        }

    }

    /**
     * Runs only after the version check passes. Without a user name, or with neither password nor
     * OTP, it waits SPLASH_TIME_OUT and then logs in again only when Login.sessionId is already
     * set; otherwise it opens MainSplashScreenNew or Login. With stored credentials it logs in at
     * once when online, fetching the token first if needed. Offline, either path only shows a
     * toast and stays on the splash.
     */
    private void showLogin() {
        if(userName==null || (password==null && otp==null)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    String session=Login.sessionId;
                    Log.d("test:","session in splash; "+(session != null));
                    // Login.sessionId is static, so a cookie saved by an earlier login in the same
                    // process leads here to a fresh login even without stored credentials.
                    if (session != null) {
                        if (new NetworkConnectionDetector(SplashScreen.this).isConnectingToInternet()) {
                            if (token != null) {
                                Log.d("venkatesh",token);
                                login();
                            }  else{
                                // Here the fetched token is only stored; unlike the credentials
                                // branch below, login is not called afterwards, so the splash
                                // stays until something else acts.
                                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            return;
                                        }

                                        // Get new FCM registration token
                                        token = task.getResult();

                                    }
                                });
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), R.string.no_internet,Toast.LENGTH_LONG).show();
                        }

                    }
                    else {


                        prefManager=new PrefManager(SplashScreen.this);
                        // The choice rests on prefManager.isFirstTimeLaunch(): true opens
                        // MainSplashScreenNew, false opens Login.
                        if(prefManager.isFirstTimeLaunch())
                        {
                            startActivity(new Intent(SplashScreen.this, MainSplashScreenNew.class));
                        }
                        else {
                            startActivity(new Intent(SplashScreen.this, Login.class));
                        }
                            // The splash finishes on both routes, so back does not return to it.
                            SplashScreen.this.finish();

                    }

                }
            }, SPLASH_TIME_OUT);
        }else {
                    Log.d("test", "otp" +latestVersion +"  " +current_version);
            if(new NetworkConnectionDetector(this).isConnectingToInternet())
            {

                if(token!=null){
                    Log.d("venkatesh",token);
                    login();
                }else{
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new FCM registration token
                            token = task.getResult();
                            // Login starts from inside the callback so it always runs with the
                            // token just received; if the token task fails, login never runs and
                            // the splash stays.
                            login();

                        }
                    });

                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),R.string.no_internet,Toast.LENGTH_LONG).show();
            }


        }
    }


    /**
     * Builds the same non-cancelable update dialog for any given context, but its Update button
     * only opens the store and closes the dialog without finishing the activity.
     */
    public void showForceUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
        builder.setTitle(context.getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(context.getString(R.string.youAreNotUpdatedMessage) + " " + latestVersion +
                context.getString(R.string.youAreNotUpdatedMessage1));

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                dialog.cancel();

            }
        });

        builder.show();
    }

    /**
     * Posts only loginId to loginCheck; a success of true shows myAlert with the text "true",
     * whose OK button closes the splash. Other answers and request errors are only logged.
     */
    public void checkLogin(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("loginId",userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jsonobj",jsonObject.toString());
        VolleyPostRequestNew volleyPostRequestNew=new VolleyPostRequestNew("https://backend.example/dot/loginCheck",jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response",response.toString());
                try {
                    if(response.getString("success").equals("true")){

                        myAlert(response.getString("success"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("response_error",error.toString());

            }
        });
        PregAppApplication.getInstance().addToRequestQueue(volleyPostRequestNew);

    }

    /**
     * Posts loginId with an extra access token field to the same loginCheck address; the reply and
     * any error are only logged.
     */
    public void checkLoginToken(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("loginId",userName);
            jsonObject.put("accessToken ","yes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jsonobj",jsonObject.toString());
        VolleyPostRequestNew volleyPostRequestNew=new VolleyPostRequestNew("https://backend.example/dot/loginCheck",jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response",response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("response_error",error.toString());

            }
        });
        PregAppApplication.getInstance().addToRequestQueue(volleyPostRequestNew);

    }


    /**
     * Non-cancelable alert showing the given text; its only button finishes the splash.
     */
    public void myAlert(String str){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alert");
        alert.setCancelable(false);
        alert.setMessage(str);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashScreen.this.finish();
            }
        });
        alert.show();
    }

    public void  getAddDetails(){

        // The list is replaced before the request is sent, so it stays empty until a non-empty
        // response arrives, and it also stays empty on a request error.
        adModelArrayList = new ArrayList<>();

        VolleyGetArrayRequest volleyGetRequest = new VolleyGetArrayRequest("https://backend.example/dot/api/ads/Common", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                if(response.length()>0) {
                    Log.d("rushh","res is : "+response);
                    try {
                        // The full array is kept application-wide, even though only the first five
                        // entries become AdModel objects here.
                        PregAppApplication.setAdvertisement(response);
                        // Example: a response of 8 ads yields 5 models and one of 3 yields 3; a
                        // JSONException on one entry ends the loop and keeps the models added
                        // before it.
                        for (int i = 0; i < 5 && i < response.length(); i++) {

                            // A new AdModel for each entry keeps list items distinct; the adModel
                            // field is left pointing at the last one.
                            adModel =  new AdModel();

                            JSONObject jsonObject = response.getJSONObject(i);
                            // Ads without a file keep no file name, but their adsUrl and adsDesc
                            // are still read and the model is still added.
                            if (!(jsonObject.isNull("file"))) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("file");
                                advertisementUrl = "https://backend.example/dot/file/" + jsonObject2.getString("newFileName");

                                adModel.setNewFileName(advertisementUrl);

                            }
                            adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                            adModel.setAdsDesc(jsonObject.getString("adsDesc"));

                            adModelArrayList.add(adModel);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);

    }

    public void  getProfileDetails(){

        // On success true the data object is kept in PregAppApplication, the name and mobile of
        // providerSupport go to MyPref_Docsupport, and AssistantMenu replaces the splash. The
        // catch covers every Exception, so a malformed reply is only printed and leaves the splash
        // open, as does an empty object; request errors go to profileFailed.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/providerSupport/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("xxx", response.toString());

                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            SharedPreferences.Editor spe = getApplicationContext().getSharedPreferences("MyPref_Docsupport", MODE_PRIVATE).edit();
                            JSONObject Obj = response.getJSONObject("data");
                            PregAppApplication.setDoctorSupportProfileDetails(Obj);
                            JSONObject docsupport = Obj.getJSONObject("providerSupport");
                            // Null name or mobile values are simply skipped, so earlier stored
                            // values remain.
                            if (!docsupport.isNull("name")) {
                                spe.putString("userName", docsupport.getString("name"));
                            }
                            if (!docsupport.isNull("mobile")) {
                                spe.putString("userMobile", docsupport.getString("mobile"));
                            }


                            spe.commit();
                            Intent intent = new Intent(SplashScreen.this, AssistantMenu.class);
                            startActivity(intent);
                            finish();
                        } else {
                            new JSONArray(response.getString("errors"));


                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                profileFailed();
            }
        });

        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();

        requestQueue.add(volleyGetRequest);

        // Same 0 ms, single-retry policy as the other profile requests.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
    }



}
