/*
 * Lets a patient or doctor pick a vital sign from a list loaded from the server, enter a numeric
 * value and POST it, then return to the matching EMR screen. onCreate reads the login type from
 * intent extras and the user type from shared preferences. These choose the bottom bar, the
 * patient identifier and the base URL. getVitalsList fills the dropdown and records the chosen
 * vitalSignId, and submitForm validates both fields before saveVitals sends them. Up to five
 * cached ads also rotate in a ViewPager, driven by a Timer posting to a Handler; onDestroy cancels
 * the timer and stops the request queue.
 */
package com.evlevan.dot.Doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.IdNameAdapter;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVitals extends BaseActivity {


    String addsUrl;
    String advertisementUrl;

    /**
     * Static, so the ad position is shared by every instance of this screen and is not reset when
     * a new one is created.
     */
    private static int currentPage;
    ArrayList<IdNameModel> vitalsList;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    ViewPager advertisementStrip;
    RequestQueue requestQueue;
    Timer swipeTimer;
    /**
     * Allows at most one re-login and reload after a failed vitals request with no response; a
     * successful response clears it.
     */
    private boolean vitalsRetried;
    AdModel adModel = new AdModel();
    String addDesription;

    AutoCompleteTextView searchView;
    String vitalName;
    /**
     * Stays null until the user picks a dropdown item, which is what validateVitals checks;
     * saveVitals parses it as an int.
     */
    String vitalSignId;
    EditText vital_value;
    TextInputLayout layout_vitalValue, layout_autoCompleteTextView;


    String patientOPID, patientOPIDnew, loginType, patientId;
    String provider_support;

    Button save;

    IdNameAdapter gettingvitalsAdapter;
    Button close_add;
    RelativeLayout relativeLayout_bottom, relativeLayout_bottomdoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vitals);
        customActiobar(getString(R.string.title_add_vitals));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);

        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        vitalsList = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);

        searchView = findViewById(R.id.searchview);
        vital_value = findViewById(R.id.vital_value);

        layout_vitalValue = findViewById(R.id.layout_vitalValue);
        layout_autoCompleteTextView = findViewById(R.id.layout_autoCompleteTextView);
        close_add = findViewById(R.id.close_add);
        relativeLayout_bottom = findViewById(R.id.bottomLayput);
        relativeLayout_bottomdoc = findViewById(R.id.bottomLayputdoc);
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });



        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extra = getIntent().getExtras();

        // Read once here; it picks the base URL in submitForm and the op id source in saveVitals.
        provider_support = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_TYPE", null);
        Log.d("providr", "is " + provider_support);


        // With no extras, loginType becomes the literal string "null", which falls into the doctor
        // branch below.
        if (extra != null) {
            loginType = extra.getString("EMRTYPE");
        } else {
            loginType = "null";
        }

        if (loginType.equals("Patient")) {

            relativeLayout_bottom.setVisibility(View.VISIBLE);
            relativeLayout_bottomdoc.setVisibility(View.GONE);
            patientOPIDnew = extra.getString("OPID");
            patientId = extra.getString("patientId");
            // An OPID together with the "Self" companion means the record is keyed by op id,
            // otherwise by patient id. saveVitals repeats this exact test to pick the opId or
            // patId query parameter, so the two must stay in step.
            if (patientOPIDnew != null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")) {
                patientOPID = extra.getString("OPID");
            } else {
                patientId = extra.getString("patientId");
            }


        }else {
            relativeLayout_bottom.setVisibility(View.GONE);
            relativeLayout_bottomdoc.setVisibility(View.VISIBLE);
            // Doctor flow uses the op id of the patient currently held by SearchPatient.
            patientOPID = SearchPatient.getCurrentOpId();
        }

        save = findViewById(R.id.save);

        // The list loads asynchronously; pressing save before it arrives still fails
        // validateVitals because no vitalSignId is set yet.
        getVitalsList();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any validation, so an offline press shows only
                // the snackbar.
                if (new NetworkConnectionDetector(AddVitals.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        getAddDetails();
    }

    private void submitForm() {
        // The vital selection is checked first and the value only if a vital is chosen, so one
        // press shows at most one field error.
        if (!validateVitals()) {
            return;
        } else if (!validateVitalValue()) {
            return;
        } else {
            // The Provider_Support user type posts to the providerSupport path and every other
            // type to the encounter path; saveVitals appends "vitalSign" and the query.
            if (provider_support.equals("Provider_Support")) {
                saveVitals("https://api-host.example/dot/api/providerSupport/op/");
            } else {
                saveVitals("https://api-host.example/dot/api/encounter/op/");
            }
        }
    }


    private boolean validateVitals() {
        if (vitalSignId == null) {
            layout_autoCompleteTextView.setError(getString(R.string.error_selectvitals));
            // Focusing the field also opens the dropdown through the focus listener set in
            // getVitalsList, once the list has loaded.
            layout_autoCompleteTextView.requestFocus();
            return false;
        } else {
            layout_autoCompleteTextView.setErrorEnabled(false);

        }
        return true;
    }

    private boolean validateVitalValue() {

        // An empty field blocks the save; non-empty text is later parsed with Double.parseDouble
        // in saveVitals.
        if (vital_value.getText().length() == 0) {
            layout_vitalValue.setError(getString(R.string.error_vitalvalue));
            return false;
        } else {
            layout_vitalValue.setErrorEnabled(false);

        }
        return true;
    }



    /**
     * Builds the body from the selected id and the typed value, then the URL. For example, the
     * encounter base with opId 42 gives ".../encounter/op/vitalSign?opId=42". The progress dialog
     * shown here is dismissed in both callbacks.
     */
    public void saveVitals(String baseUrl) {
        showProgressDialog();

        int vitalSignId1 = Integer.parseInt(vitalSignId);

        double vitalValue = Double.parseDouble(vital_value.getText().toString());

        JSONObject obj = new JSONObject();

        try {
            // With Android's org.json, putting null removes the key instead of writing JSON null,
            // so the body carries only vitalSignId and value.
            obj.put("encounterVitalSignId", null);
            obj.put("vitalSignId", vitalSignId1);
            obj.put("value", vitalValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("vitals", obj.toString());

        String url = null;
        if (loginType.equals("Patient")) {
            if (patientOPIDnew != null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")) {
                url = baseUrl + "vitalSign" + "?opId=" + patientOPID;
            } else {
                url = baseUrl + "vitalSign" + "?patId=" + patientId;
            }
        } else {
            // The Provider_Support type keeps the op id captured in onCreate; other doctors
            // re-read the current op id from SearchPatient at send time.
            if (provider_support.equals("Provider_Support")) {

                url = baseUrl + "vitalSign" + "?opId=" + patientOPID;
            } else {
                patientOPID = SearchPatient.getCurrentOpId();
                url = baseUrl + "vitalSign" + "?opId=" + patientOPID;
            }

        }

        VolleyPostRequestNew saveVitalsRequest = new VolleyPostRequestNew(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //Success Callback


                Log.d("vitals", "res " + response);
                // On success the app returns to the EMR screen on tab 0. CLEAR_TOP brings an
                // existing instance forward and clears the activities above it, and finish removes
                // this screen either way.
                if (loginType.equals("Patient")) {
                    Intent i = new Intent(AddVitals.this, PatElectronicMedicalRecords.class);
                    i.putExtra("tabsContainer",0);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    dismissDialog();
                } else {
                    Intent in = new Intent(AddVitals.this, DoctorEMR.class);
                    in.putExtra("tabsContainer",0);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback

                dismissDialog();
                // An HTTP response means the server answered with an error; no response at all
                // sends the user through SessionTimeout.sessionLogin instead.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });

        // Add the request to the RequestQueue.
        requestQueue.add(saveVitalsRequest);
        // Zero initial timeout, one retry, backoff multiplier 1; the same policy is used for the
        // vitals list request.
        saveVitalsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));

    }

    /**
     * Fetches the vital sign catalogue; each entry's vitalSignId becomes the model id and
     * vitalSign its display name.
     */
    public void getVitalsList() {

        String url = "https://api-host.example/dot/admData/vitals";

        VolleyGetArrayRequest vitalsRequest = new VolleyGetArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // Cleared on success so a later failure can again trigger one re-login.
                vitalsRetried = false;

                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject vital = array.getJSONObject(i);
                            IdNameModel model = new IdNameModel();
                            model.setId(vital.getString("vitalSignId"));
                            model.setName(vital.getString("vitalSign"));

                            vitalsList.add(model);

                            // The adapter is rebuilt over the growing list for each element, so
                            // after the loop it holds every entry that parsed; an entry missing
                            // either key is skipped by the catch. AutoCompleteTextView treats a
                            // threshold below 1 as 1, so the focus and click listeners are what
                            // show the full list without typing.
                            gettingvitalsAdapter = new IdNameAdapter(AddVitals.this, android.R.layout.simple_dropdown_item_1line, vitalsList);
                            searchView.setThreshold(0);
                            searchView.setAdapter(gettingvitalsAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    searchView.showDropDown();
                                }
                            }
                        });

                        searchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                searchView.showDropDown();
                            }
                        });

                        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The item comes from the parent's adapter, so the clicked row
                                // stays correct while the list is filtered and positions differ
                                // from vitalsList.
                                IdNameModel idNameModel = (IdNameModel) parent.getAdapter().getItem(position);
                                vitalName = idNameModel.getName();
                                vitalSignId = idNameModel.getId();
                                searchView.setText(vitalName);

                                // The hint is chosen by the exact server name: "Height" and "Body
                                // Temperature" get unit hints, and any other name gets the generic
                                // hint.
                                switch (vitalName) {

                                    case "Height":
                                        layout_vitalValue.setHint("Enter Height in cm/Inch");
                                        break;

                                    case "Body Temperature":
                                        layout_vitalValue.setHint("Enter Body Temperature in  cc");
                                        break;

                                    default:
                                        layout_vitalValue.setHint("Add value");
                                        break;
                                }

                                Log.d("AddVitals", "vitalSignId : " + vitalSignId);
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response means the server failed. The first failure with no response logs in
                // again via SessionTimeout and reloads the list once. A second consecutive one
                // shows the no-internet toast.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!vitalsRetried) {
                    vitalsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getVitalsList();
                        }
                    }, AddVitals.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        requestQueue.add(vitalsRequest);
        vitalsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }


    /**
     * The up arrow closes the screen; other items go to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ad posts to the handler after the screen is gone;
        // stopping the queue halts its dispatchers.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Reads the ad array cached in PregAppApplication and keeps at most the first five entries,
     * each with an optional file URL, the ad link and the description.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<AdModel>();

        JSONArray addlist = PregAppApplication.getAdvertisement();

        try {

            // A null array gives an empty list, but the adapter is still set and the timer still
            // started.
            for (int i = 0; addlist != null && i < Math.min(5, addlist.length()); i++) {
                adModel = new AdModel();

                JSONObject obj = addlist.getJSONObject(i);

                if (!obj.isNull("file")) {
                    JSONObject file = obj.getJSONObject("file");

                    advertisementUrl = "https://api-host.example/dot/file/" + file.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }

                // A missing adsUrl or adsDesc throws JSONException, which skips the remaining ads
                // and also the adapter and timer setup.
                adModel.setAdsUrl(obj.getString("adsUrl"));

                adModel.setAdsDesc(obj.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }

            AdViewPagerAdapter pagerAdapter = new AdViewPagerAdapter(this, adModelArrayList);
            advertisementStrip.setAdapter(pagerAdapter);
            // Auto start of viewpager
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // With three ads, pages 0, 1 and 2 show in turn. When currentPage reaches 3
                    // the close button appears and paging wraps to 0. With no ads this happens on
                    // the first tick.
                    if (currentPage == adModelArrayList.size()) {
                        close_add.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            // The first tick comes after 2500 ms and then every 3500 ms on the Timer's background
            // thread; posting to the Handler created in onCreate runs the page change on the main
            // thread.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 3500);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
