/*
 * Shows the signed-in patient's medical records as four tabbed fragment pages, with a picker for
 * whose records are shown and a rotating advertisement strip. onCreate reads stored patient and
 * group ids and fills the companion or group dropdown from application-level JSON. For a chosen
 * group it fetches the member list over the network. A choice is written into public static fields
 * that outlive this activity, and the pager is rebuilt so it gets fresh fragment instances. The
 * floating button opens the add screen for the current tab. Ads are fetched once a session id
 * exists and are then advanced by a timer that onDestroy cancels.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evlevan.dot.Doctor.AddLabOrders;
import com.evlevan.dot.Doctor.AddPrescription;
import com.evlevan.dot.Doctor.AddVitals;
import com.evlevan.dot.PatientAdapters.CompanionGroupNamesAdapter;
import com.evlevan.dot.PatientAdapters.CompanionNamesAdapter;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatElectronicMedicalRecords extends BaseActivityPatient {
    /**
     * Pager that shows the downloaded ad pages; the timer started in getAddDetails moves it
     * forward one page at a time.
     */
    ViewPager advertisementStrip;
    Button close_ad;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    TabLayout tabLayout;
    /**
     * Static, so it keeps pointing at this view after the activity is gone; onDestroy clears it
     * only while it still refers to this instance's layout.
     */
    public static FloatingActionButton floatingActionButton;
    public static TextView tvtextType;
    /**
     * Index of the next ad page to show. Being static, it starts from wherever an earlier instance
     * of this screen left it rather than from zero.
     */
    private static int currentPage;
    int tabIndex;
    /**
     * Last known tab index. The page listener and the button handler update it, and every pager
     * rebuild restores the tab from it.
     */
    public static int tab_selected_position;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    String advertisementUrl, addsUrl, addDesription, patientId, patientOPID;
    AdModel adModel = new AdModel();
    JSONArray jsonArray_res;
    private ViewPager mViewPager;
    TextView textViewName;
    AutoCompleteTextView atCompanion,atGroup;
    /**
     * Selected companion name and patient id, plus group name and id, kept in static fields so
     * they survive this activity being finished and created again. onCreate reuses any non-null
     * value to restore the previous selection instead of falling back to "Self".
     */
    public static String ComapanionNames, patientIDs,groupNames,groupId,groupName,selectedGroupId;
    String companionAdapterName, companionAdapterId, PatId, ComapanionName;
    ArrayList<CompanionNamesModel> companionNames,groupNamesList;
    CompanionNamesModel companionNamesModel;
    CompanionNamesAdapter companionNamesAdapter;
    CompanionGroupNamesAdapter companionGroupNamesAdapter;
    public boolean chkfirst, chkfirstchk = true;
    /**
     * Created on first use by obtainRequestQueue and stopped in onDestroy, so pending requests end
     * with the screen.
     */
    private RequestQueue requestQueue;
    /**
     * Drives ad rotation; held in a field so onDestroy can cancel it.
     */
    private Timer swipeTimer;
    /**
     * Allows a single re-login and retry after an ad request fails with no HTTP response; a
     * successful ad response resets it.
     */
    private boolean adRetried;

    /**
     * Builds the toolbar, binds views, loads the picker lists, restores any earlier selection,
     * wires listeners, starts the ad load and finally builds the pager and selects the tab passed
     * in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_emr_tabs_main);

        Toolbar homeToolbar = findViewById(R.id.toolbar_top);
        TextView home_logo_text = homeToolbar.findViewById(R.id.toolbar_title);
        home_logo_text.setText(getString(R.string.medical_records));
        setSupportActionBar(homeToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);


        textViewName = homeToolbar.findViewById(R.id.name);
        textViewName.setText("(Name dfhfthfthtyhy fdgfth)");

        atCompanion = findViewById(R.id.atCompanion);
        atGroup = findViewById(R.id.atGroup);
        tabLayout = findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        floatingActionButton = findViewById(R.id.fab);
        tvtextType = findViewById(R.id.text);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        companionNames = new ArrayList<>();
        groupNamesList=new ArrayList<>();

        // Both ids are null when the login data was never stored; patientId becomes the id used
        // for the "Self" entry.
        SharedPreferences sp7 = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        patientOPID = sp7.getString("opId", null);
        patientId = sp7.getString("PatientId", null);
        // Default group for group users; getGoupNamesList uses it for the first dropdown entry
        // until another group is picked.
        SharedPreferences sp8 = getSharedPreferences("GroupPref", Context.MODE_PRIVATE);
        groupId = sp8.getString("GroupId", null);
        groupName = sp8.getString("GroupName", null);
        Log.d("deatils","gropu"+groupId+groupName+selectedGroupId);

        // User type "2" gets the group picker, whose selection later loads that group's members;
        // every other type gets a companion list from cached data and no group picker.
        if (PatientMenu.stringUserTypeID.equals("2")) {
            atGroup.setVisibility(View.VISIBLE);
            getGoupNamesList();
        } else {
            atGroup.setVisibility(View.GONE);
            getCompanionNamesList();

        }

        Log.d("test", "companion names val is " + ComapanionNames);
        Log.d("test", "companion Id  val is " + patientIDs);

        // setText with a filter flag requires API 17. Passing false writes the text without
        // filtering the adapter, so setting the value does not narrow or pop up the dropdown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A null static value means no choice has been made in any earlier instance. In that
            // case the screen shows "Self" and targets the logged-in patient's own id.
            if (ComapanionNames == null) {
                ComapanionNames = "Self";
                atCompanion.setText(ComapanionNames, false);
                patientIDs = patientId;
            } else {
                atCompanion.setText(ComapanionNames, false);
            }
        }
        // With no group chosen yet, the stored default group id stands in as the selected one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (groupNames==null) {
                selectedGroupId=groupId;
            } else {
                atGroup.setText(groupNames, false);
            }
        }

        // Opening the dropdown on focus and on click shows the whole list at once, without typing
        // a filter prefix first.
        atGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atGroup.showDropDown();
                }
            }
        });

        atCompanion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atCompanion.showDropDown();
                }
            }
        });



        atGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atGroup.showDropDown();
            }
        });

        atCompanion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atCompanion.showDropDown();
            }
        });

        // Picking a group stores its name and id and starts loading that group's members. It
        // resets the target to the logged-in patient ("Self") and rebuilds the pager so the
        // fragments reload. The member request is asynchronous, so the pager is rebuilt before the
        // companion list is refilled.
        atGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                groupNames=groupNamesList.get(position).getGroupName();
                selectedGroupId=groupNamesList.get(position).getGroupId();
                Log.d("asdf","id"+selectedGroupId+groupNames);
                atGroup.setText(groupNamesList.get(position).getGroupName(), false);
                getCompanionNamesLists(selectedGroupId);
                patientIDs = patientId;
                ComapanionNames = "Self";
                // A new adapter creates new fragment instances. The TabLayout must be linked again
                // to pick up the new adapter, and the remembered tab is then reselected because
                // setAdapter starts again at page 0.
                setupViewPager(mViewPager);
                tabLayout.setupWithViewPager(mViewPager);
                Log.d("test123", "selected tab position is " + tab_selected_position);
                mViewPager.setCurrentItem(tab_selected_position);
                Log.d("patID", "is " + groupNames);

            }
        });
        // Picking a companion chooses whose records are shown. The check compares the first name,
        // so any row named "Self" maps to the logged-in patient's id; other rows use their own
        // patientId.
        atCompanion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idf) {
                ComapanionNames = companionNames.get(position).getFirstName();
                if (ComapanionNames.equals("Self")) {
                    patientIDs = patientId;
                } else {
                    patientIDs = companionNames.get(position).getPatientId();
                }
                atCompanion.setText(companionNames.get(position).getFirstName(), false);
                setupViewPager(mViewPager);
                tabLayout.setupWithViewPager(mViewPager);
                Log.d("currentid", "selected tab position is " + patientIDs);
                mViewPager.setCurrentItem(tab_selected_position);
                Log.d("patID", "is " + ComapanionName);
            }
        });

        // Without a session id, a login runs first and the ads are requested only if it succeeds;
        // a failed login shows a try-again toast instead.
        if (Login.sessionId != null) {
            getAddDetails();
            getAds();

        } else {
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean isPositive) {
                    if (isPositive) {
                        getAddDetails();
                        getAds();

                    } else {
                        showToast(getResources().getString(R.string.try_again));
                    }

                }
            }, PatElectronicMedicalRecords.this);
        }


        // All three callbacks apply the same mapping from the current item (not the callback's
        // position argument), so the button and label stay correct during drags, settles and
        // programmatic changes. Index 0 maps to vitals, 1 to prescription and 3 to lab orders.
        // Index 2 (history) hides both button and label, and index 4 only makes the button
        // invisible.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tab_selected_position = mViewPager.getCurrentItem();
                if (tab_selected_position == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                    tvtextType.setVisibility(View.VISIBLE);
                } else if (tab_selected_position == 2) {
                    floatingActionButton.setVisibility(View.GONE);
                    tvtextType.setText("Add History");
                    tvtextType.setVisibility(View.GONE);
                } else if (tab_selected_position == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                    tvtextType.setVisibility(View.VISIBLE);
                } else if (tab_selected_position == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                    tvtextType.setVisibility(View.VISIBLE);
                } else if (tab_selected_position == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                tab_selected_position = mViewPager.getCurrentItem();

                if (tab_selected_position == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 2) {
                    floatingActionButton.setVisibility(View.GONE);
                    tvtextType.setText("Add History");
                    tvtextType.setVisibility(View.GONE);

                } else if (tab_selected_position == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tab_selected_position = mViewPager.getCurrentItem();

                if (tab_selected_position == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 2) {
                    floatingActionButton.setVisibility(View.GONE);
                    tvtextType.setText("Add History");
                    tvtextType.setVisibility(View.GONE);

                } else if (tab_selected_position == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                    tvtextType.setVisibility(View.VISIBLE);

                } else if (tab_selected_position == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);

                }
            }
        });

        // Reads the current item again before acting and requires a network connection. Index 0
        // opens vitals, 1 prescription and 2 history; the else branch covers 3 (lab orders) and
        // any other index. Each screen receives the OP id, the currently selected patient id and
        // "Patient" as the EMR type.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab_selected_position = mViewPager.getCurrentItem();
                NetworkConnectionDetector cd = new NetworkConnectionDetector(PatElectronicMedicalRecords.this);
                if (cd.isConnectingToInternet()) {
                    Log.d("DrEmr Tab Position", String.valueOf(tab_selected_position));
                    if (tab_selected_position == 0) {
                        Intent addVital = new Intent(PatElectronicMedicalRecords.this, AddVitals.class);
                        addVital.putExtra("OPID", patientOPID);
                        addVital.putExtra("patientId", patientIDs);
                        addVital.putExtra("EMRTYPE", "Patient");

                        Log.d("respective", "val " + patientIDs);
                        startActivity(addVital);
                    } else if (tab_selected_position == 1) {
                        Intent addPrescription = new Intent(PatElectronicMedicalRecords.this, AddPrescription.class);
                        addPrescription.putExtra("OPID", patientOPID);
                        addPrescription.putExtra("patientId", patientIDs);
                        addPrescription.putExtra("EMRTYPE", "Patient");

                        Log.d("respective", "val " + patientIDs);
                        startActivity(addPrescription);
                    } else if (tab_selected_position == 2) {
                        Intent addHistory = new Intent(PatElectronicMedicalRecords.this, AddPatHistory.class);
                        addHistory.putExtra("OPID", patientOPID);
                        addHistory.putExtra("patientId", patientIDs);
                        addHistory.putExtra("EMRTYPE", "Patient");

                        Log.d("respective", "val " + patientIDs);
                        startActivity(addHistory);
                    } else {
                        Intent addLabOrder = new Intent(PatElectronicMedicalRecords.this, AddLabOrders.class);
                        addLabOrder.putExtra("OPID", patientOPID);
                        addLabOrder.putExtra("patientId", patientIDs);
                        addLabOrder.putExtra("EMRTYPE", "Patient");

                        Log.d("respective", "val " + patientIDs);
                        startActivity(addLabOrder);
                    }
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });


        // The tab order set up here has to match the indices used by the page listener and the
        // button handler above.
        setupViewPager(mViewPager);
        tabLayout.setupWithViewPager(mViewPager);


        //getting extras to select position when activity stated from child activity
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so an intent with extras but no tab index opens
        // the vitals tab.
        if (extras != null) {
            tabIndex = extras.getInt("tabsContainer");
        }


        tab_selected_position = tabIndex;
        mViewPager.setCurrentItem(tab_selected_position);

    }

    /**
     * For an intent carrying extras, rebuilds the pager and reselects the requested tab each time
     * the screen resumes; without extras the current pager is left as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setupViewPager(mViewPager);
            tabLayout.setupWithViewPager(mViewPager);

            tabIndex = extras.getInt("tabsContainer");

            tab_selected_position = tabIndex;
            mViewPager.setCurrentItem(tab_selected_position);
        }
    }

    /**
     * Finishing on every pause means the screen is never resumed from the back stack. Coming back
     * creates a new instance, which restores its picker state from the static fields.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
        Log.d("iio", "activity onPause");
    }

    /**
     * Because onPause finishes the activity, a new instance may already have set the static views
     * before this one is destroyed. The identity checks against this layout's views keep this
     * instance from nulling that newer instance's references.
     */
    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (floatingActionButton == findViewById(R.id.fab)) {
            floatingActionButton = null;
        }
        if (tvtextType == findViewById(R.id.text)) {
            tvtextType = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates one Volley queue per activity instance, so all requests share it and
     * onDestroy can stop them together.
     */
    private RequestQueue obtainRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Fills the group dropdown from application-level JSON. Index 0 is the current group, taken
     * from the selected values when present and from the stored defaults otherwise. Then comes one
     * row per cached entry, in array order, whose null fields are left unset. A null cache hides
     * the group picker, and a JSON error leaves whatever adapter was set before.
     */
    private void getGoupNamesList() {
        groupNamesList=new ArrayList<>();
        jsonArray_res = PregAppApplication.getGroupsData();
        Log.d("jaRes", "is " + jsonArray_res);
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setGroupId(selectedGroupId != null ? selectedGroupId : groupId);
        companionNamesModel.setGroupName(groupNames != null ? groupNames : groupName);

        groupNamesList.add(0, companionNamesModel);
        Log.d("jaRes", "is " + jsonArray_res);

        try {
            if (jsonArray_res != null) {
                for (int k = 0; k < jsonArray_res.length(); k++) {
                    JSONObject groupObj = jsonArray_res.getJSONObject(k);
                    companionNamesModel = new CompanionNamesModel();
                    if (!groupObj.isNull("patientId")) {
                        companionNamesModel.setPatientId(groupObj.getString("patientId"));
                    }
                    Log.d("second PatientIT", "is " + groupObj.optString("patientId"));
                    if (!groupObj.isNull("groupId")) {
                        companionNamesModel.setGroupId(groupObj.getString("groupId"));

                    }
                    if (!groupObj.isNull("groupName")) {
                        companionNamesModel.setGroupName(groupObj.getString("groupName"));
                    }
                    Log.d("third PatientIT", "is " + groupObj.optString("groupName"));
                    groupNamesList.add(companionNamesModel);
                }
                Log.d("test", "companion names size is " + companionNames.size());
                companionGroupNamesAdapter = new CompanionGroupNamesAdapter(PatElectronicMedicalRecords.this, android.R.layout.simple_dropdown_item_1line, groupNamesList);
                atGroup.setAdapter(companionGroupNamesAdapter);
            } else {
                atGroup.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Resets the companion list to a "Self" row and fetches the members of the given group. On
     * success the response data is stored in the application object, and each member in the
     * "patients" array is appended after "Self". A null id is concatenated into the query as the
     * text "null".
     */
    private void getCompanionNamesLists(String id) {


        // clear() empties the list object the current adapter still holds before the field is
        // pointed at a new list.
        if (companionNames.size() > 0) {
            companionNames.clear();
        }

        companionNames = new ArrayList<>();
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("Self");
        companionNamesModel.setPatientId(patientId);

        companionNames.add(0, companionNamesModel);

        Log.d("whatjson", "is " + id);
        String url = "https://emr.example/dot/api/patient/getPatientsList?groupId=" + id;

        VolleyGetRequest getJSONObjRequest = new VolleyGetRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            Log.d("responsegroupmemb", String.valueOf(response));
                            Boolean successStatus = response.getBoolean("success");
                            // On success the whole "data" object and its "patients" array are both
                            // saved at application level before the local copy is read back from
                            // there.
                            if (successStatus) {
                                //get the JSON Object
                                JSONObject jobj = response.getJSONObject("data");
                                PregAppApplication.setCompanionTypeData(jobj);
                                PregAppApplication.setGroupsMembersData(response.getJSONObject("data").getJSONArray("patients"));
                                jsonArray_res = PregAppApplication.getGroupsMembersData();
                                Log.d("jaRes", "is " + jsonArray_res);
                                companionNamesModel = new CompanionNamesModel();
                                Log.d("jaRes", "is " + jsonArray_res);

                                try {
                                    // With members present, the field resets to "Self" and the
                                    // target to the logged-in patient, the rows are appended, and
                                    // a new adapter is installed. With an empty array only the
                                    // "Self" selection is restored and the adapter is not
                                    // replaced.
                                    if (jsonArray_res.length() > 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            atCompanion.setText(companionNames.get(0).getFirstName(), false);
                                        }
                                        patientIDs = patientId;
                                        Log.d("currentid", "selected tab position is " + patientIDs);
                                        for (int k = 0; k < jsonArray_res.length(); k++) {
                                            JSONObject companionObj = jsonArray_res.getJSONObject(k);
                                            companionNamesModel = new CompanionNamesModel();

                                            if (!companionObj.isNull("patientId")) {
                                                companionNamesModel.setPatientId(companionObj.getString("patientId"));
                                            }
                                            Log.d("second PatientIT", "is " + companionObj.optString("patientId"));

                                            if (!companionObj.isNull("firstName")) {
                                                companionNamesModel.setFirstName(companionObj.getString("firstName"));
                                            }
                                            Log.d("second PatientName", "is " + companionObj.optString("firstName"));
                                            companionNames.add(companionNamesModel);
                                        }
                                        companionNamesAdapter = new CompanionNamesAdapter(PatElectronicMedicalRecords.this, android.R.layout.simple_dropdown_item_1line, companionNames);
                                        atCompanion.setAdapter(companionNamesAdapter);

                                    } else {

                                        ComapanionNames = "Self";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            atCompanion.setText(companionNames.get(0).getFirstName(), false);
                                        }
                                        patientIDs = patientId;

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // A response with success false shows the server's message text; a
                                // missing "message" key throws and lands in the outer catch.
                                showToast(response.getString("message"));
                            }

                            // Dismisses the dialog on every path: success, failed status, JSON
                            // error and network error.
                            dismissDialog();

                        } catch (JSONException e) {
                            e.printStackTrace();

                            dismissDialog();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                // An HTTP response with an error status counts as a server failure. No response at
                // all (for example a timeout or no connection) triggers a session login instead.
                if (volleyError.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        obtainRequestQueue().add(getJSONObjRequest);


        // The arguments are initial timeout in milliseconds, retry count and backoff multiplier;
        // only the timeout is changed from Volley's defaults.
        getJSONObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
     /**
      * Builds the companion dropdown without a network call, from the patients array cached in the
      * application object. "Self" comes first with the logged-in patient's id, followed by one row
      * per entry. A null cache hides the companion field.
      */
     private void getCompanionNamesList() {

        companionNames = new ArrayList<>();

        jsonArray_res = PregAppApplication.getPatientsData();

        Log.d("jaRes", "is " + jsonArray_res);

        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("Self");
        companionNamesModel.setPatientId(patientId);

        companionNames.add(0, companionNamesModel);

        Log.d("whatjson", "is " + jsonArray_res);

        try {
            if (jsonArray_res != null) {
                for (int k = 0; k < jsonArray_res.length(); k++) {
                    JSONObject companionObj = jsonArray_res.getJSONObject(k);
                    companionNamesModel = new CompanionNamesModel();
                    if (!companionObj.isNull("patientId")) {
                        companionNamesModel.setPatientId(companionObj.getString("patientId"));
                    }
                    if (!companionObj.isNull("firstName")) {
                        companionNamesModel.setFirstName(companionObj.getString("firstName"));

                    }
                    companionNames.add(companionNamesModel);
                }
                Log.d("test", "companion names size is " + companionNames.size());
                companionNamesAdapter = new CompanionNamesAdapter(PatElectronicMedicalRecords.this, android.R.layout.simple_dropdown_item_1line, companionNames);
                atCompanion.setAdapter(companionNamesAdapter);
            } else {
                atCompanion.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Always adds four fresh fragments, in the order vitals, prescription, history and lab orders,
     * so each rebuild replaces any fragments that were showing.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PatVitalsFragment(), getResources().getString(R.string.vitals));
        adapter.addFragment(new PatPrescriptionFragment(), getResources().getString(R.string.prescription));
        adapter.addFragment(new EditPatientHistoryFragment(), getResources().getString(R.string.history));
        adapter.addFragment(new PatLabOrdersFragment(), getResources().getString(R.string.lab_orders));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so the item at index i always pairs with
     * title i; addFragment appends to both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Throws IndexOutOfBoundsException for a position that was never added, just as getItem
         * does.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * The toolbar's up arrow closes the screen; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same parallel-list design as ViewPagerAdapter: addFragment appends a fragment and its title
     * at the same index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

    }


    /**
     * Fetches the patient ads and stores the raw array at application level. It builds a model per
     * ad, installs an adapter on the ad strip, and starts a timer that advances the strip every
     * 2.5 seconds after an initial 2.5-second delay. An empty array shows a try-again toast.
     */
    public void getAddDetails() {

        adModelArrayList = new ArrayList<>();

        String url = "https://emr.example/dot/api/ads/Patient";
        VolleyGetArrayRequest jsonRequest = new VolleyGetArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        adRetried = false;
                        if (response.length() > 0) {
                            try {
                                PregAppApplication.setAdvertisement(response);
                                Log.d("adsResponse", response.toString());
                                // at most five ads are shown
                                for (int i = 0; i < 5 && i < response.length(); i++) {
                                    adModel = new AdModel();
                                    JSONObject obj = response.getJSONObject(i);
                                    // "file" is optional, and a null file leaves the image name
                                    // unset. "adsUrl" and "adsDesc" are required, so a missing one
                                    // throws, skips the rest of the loop and the adapter setup,
                                    // and no ads are shown.
                                    if (!obj.isNull("file")) {
                                        JSONObject file = obj.getJSONObject("file");
                                        advertisementUrl = "https://emr.example/dot/file/" + file.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                    }
                                    adModel.setAdsUrl(obj.getString("adsUrl"));
                                    adModel.setAdsDesc(obj.getString("adsDesc"));
                                    adModelArrayList.add(adModel);
                                }
                                AdViewPagerAdapter adapter = new AdViewPagerAdapter(PatElectronicMedicalRecords.this, adModelArrayList);
                                advertisementStrip.setAdapter(adapter);

                                // Timer tasks run on a background thread. The Handler created here
                                // belongs to the thread that runs onResponse (Volley delivers
                                // responses on the main thread), so posting Update moves the page
                                // change onto the UI thread.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // currentPage counts up after each shown page. When it
                                        // equals the ad count, every page has been shown once, so
                                        // the close button appears and rotation wraps to 0. With 3
                                        // ads the ticks show pages 0, 1 and 2, and at the fourth
                                        // tick the button appears and page 0 is shown again.
                                        if (currentPage == adModelArrayList.size()) {
                                            close_ad.setVisibility(View.VISIBLE);
                                            currentPage = 0;
                                        }
                                        advertisementStrip.setCurrentItem(currentPage++, true);
                                    }
                                };
                                swipeTimer = new Timer();
                                swipeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 2500, 2500);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        } else {
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An HTTP response means the server failed, so only a toast is shown. With
                        // no response, the first failure logs in again and repeats the request
                        // once, whatever the login result. A second failure without a response
                        // shows the no-internet message.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!adRetried) {
                            adRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getAddDetails();
                                }
                            }, PatElectronicMedicalRecords.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                }
        );
        // Volley sends the request asynchronously, so the method returns before the ads are
        // loaded.
        obtainRequestQueue().add(jsonRequest);
    }
}
