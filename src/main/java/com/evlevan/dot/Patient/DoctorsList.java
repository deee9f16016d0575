/*
 * Shows a grid of doctors that the patient can filter by branch, by speciality, or by both.
 * Branches come from the patient's stored profile details, and specialities come from a network
 * request. Each selection rebuilds a docList query URL and passes it to getDoctorsList. That
 * method refills the shared arrayListDoctorsModels and sets a fresh adapter on the grid. The
 * chosen branch is saved in SharedPreferences so the next onCreate can restore it and start with
 * that filter. Requests go through the application-wide queue, so their replies arrive later on
 * listener callbacks, not in the order the methods are called.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.DoctorsListAdapter;
import com.evlevan.dot.PatientModels.DoctorsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctoradapters.DoctorBranchesAdapter;
import com.evlevan.dot.doctoradapters.DoctorSpecialityAdapter;
import com.evlevan.dot.doctormodels.BranchModel;
import com.evlevan.dot.doctormodels.SpecialityModel;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsList extends BaseActivity {
    SharedPreferences sharedPreferences;
    /**
     * Name of the private preferences file, which holds the "branchname" and "branchID" keys
     * written when a branch is picked.
     */
    public static final String MyPREFERENCES = "MyPrefs1";
    String branchIdstr,speciality_name,branch_name;
    AutoCompleteTextView select_speciality,select_branch;
    List<Long> branchIds;
    /**
     * Selected branch id. It stays null until a branch is restored or chosen, and null means
     * queries carry no branchId parameter.
     */
    Long branch;
    DoctorsListAdapter doctorsListAdapter;
    GridView gridView;
    /**
     * Raw doctor JSON objects shown by the grid. The same list object is handed to each new
     * DoctorsListAdapter and is cleared at the start of every getDoctorsList call.
     */
    ArrayList<JSONObject> arrayListDoctorsModels = new ArrayList<>();
    DoctorsModel doctorsModel;
    DoctorSpecialityAdapter specialityAdapter;
    /**
     * Selected speciality id kept as the server's string. Null means no specId filter; the
     * empty-result dialog in getDoctorsList may reset it to null.
     */
    String specialityId;
    String API;
    ArrayList<SpecialityModel> specialitiesList;
    ArrayList<BranchModel> branchModelArrayList;
    int branchId;
    String branchName, branchLocation;
    DoctorBranchesAdapter branchesAdapter;
    ArrayList<String> branchNames;
    ArrayList<Integer> aa = new ArrayList<>();
    ArrayList<Integer> bb = new ArrayList<>();
    List<Long> providerBranchIds;
    ArrayList<String> providerBranchNames;
    String providerBranchName;
    int providerBranchId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        customActiobar("Doctors List");

        select_speciality = (AutoCompleteTextView)findViewById(R.id.doctor_speciality);
        select_branch = (AutoCompleteTextView) findViewById(R.id.doctor_branch);
        gridView = (GridView)findViewById(R.id.doctorsListGridView);
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(),this);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String branchname = sharedPreferences.getString("branchname",null);
        // getLong falls back to 0 when the key is absent, so 0 means no branch has been saved
        // before.
        Long branchID = sharedPreferences.getLong("branchID",0);
        branchModelArrayList = new ArrayList<>();
        // displayBranches fills branchModelArrayList right away from cached profile data, so the
        // list is already populated when the branch adapter is built below. displaySpecialities
        // only queues a request, and its adapter is attached later in the response callback.
        displayBranches();
        displaySpecialities();
        if (branchID == 0){
            // With no saved branch, the first load asks for every doctor, with no filter
            // parameters.
            getDoctorsList("https://backend.example/app/api/patient/docList");
        }else {
            branch = branchID;
            // Passing false to setText shows the saved name without running the dropdown filter,
            // so the list does not pop open on start.
            select_branch.setText(branchname,false);
            // Example: a saved branchID of 12 produces ".../docList?branchId=12". The branch field
            // is also set to 12, so a later speciality pick combines both filters.
            getDoctorsList("https://backend.example/app/api/patient/docList?branchId="+branchID);
        }
         // The adapter wraps the same list that displayBranches filled, so the dropdown shows
         // exactly the profile's branches. When the profile has none, the field is hidden anyway.
         branchesAdapter = new DoctorBranchesAdapter(DoctorsList.this,android.R.layout.simple_dropdown_item_1line,branchModelArrayList);
        branchesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_branch.setAdapter(branchesAdapter);

    }

    /**
     * Turns the profile's "branch" JSON array into BranchModel rows and wires the branch field's
     * dropdown. A missing or null "branch" hides the field and shows a blocking notice instead.
     */
    private void displayBranches() {
        JSONObject objectPatComDet = null;

        try {
            objectPatComDet = PregAppApplication.getPatProfileCompleteDetails();

            // isNull is true both when the key is absent and when it holds JSON null, so either
            // case takes the no-branches path.
            if (!objectPatComDet.isNull("branch")) {
                JSONArray branchArray = objectPatComDet.getJSONArray("branch");
                for(int i=0;i<branchArray.length();i++){
                    BranchModel branchModel = new BranchModel();
                    JSONObject jsonObjectData = branchArray.getJSONObject(i);
                    branchId= jsonObjectData.getInt("branchId");
                    branchName=jsonObjectData.getString("branchName");
                    branchLocation=jsonObjectData.getString("branchLocation");
                    branchModel.setBranchId(branchId);
                    branchModel.setBranchName(branchName);
                    branchModel.setBranchLocation(branchLocation);
                    branchModelArrayList.add(branchModel);

                    // The listeners are set inside the loop, once per branch row. Each call
                    // replaces the earlier one, so one listener of each kind ends up active. With
                    // zero rows, no listeners are set.
                    select_branch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            select_branch.showDropDown();
                            // Returning false lets the field also handle the touch normally, so
                            // focus and the cursor still work after the dropdown opens.
                            return false;
                        }
                    });
                    select_branch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus){
                                select_branch.showDropDown();
                            }
                        }
                    });
                    select_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The item comes from the adapter's current, possibly filtered,
                            // contents, so position indexes what is displayed and not
                            // branchModelArrayList directly.
                            BranchModel model = (BranchModel) parent.getAdapter().getItem(position);
                            branch_name = model.getBranchName();
                            branchId = model.getBranchId();
                            Log.d("response"," speaciltyId  is      "+specialityId);
                            // The int id is widened to Long so it matches the type restored from
                            // preferences and the type put back with putLong.
                            branch = (long) branchId;
                                // Keeps any speciality already chosen. For example, specialityId
                                // "3" and branch 7 give ".../docList?specId=3&branchId=7".
                                if (specialityId != null) {
                                    getDoctorsList("https://backend.example/app/api/patient/docList?specId=" + specialityId + "&branchId=" + branch);
                                } else {
                                    getDoctorsList("https://backend.example/app/api/patient/docList?branchId=" + branch);
                                }


                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("branchname",branch_name);
                            editor.putLong("branchID", branch);
                            // commit writes synchronously, so the saved branch is on disk before
                            // the handler returns and the next onCreate can read it.
                            editor.commit();


                        }

                    });

                }
            }else {
                select_branch.setVisibility(View.GONE);
                // Not cancelable, so the user has to press Ok. Dismissing only closes the notice,
                // and the activity stays open without a branch filter.
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
                builder.setCancelable(false);
                builder.setMessage("There are No Branches Under your selected Hospital");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

        } catch (JSONException e) {
            // A JSON error, such as a row missing "branchId", ends the loop early. Rows added
            // before the failure stay in the list.
            e.printStackTrace();
        }

    }

    /**
     * Loads the speciality catalogue and wires the speciality field when the reply arrives. An
     * empty array or a failed request leaves the field without an adapter or listeners.
     */
    private void displaySpecialities() {
        specialitiesList = new ArrayList<>();

        VolleyGetArrayRequest getArrayRequest = new VolleyGetArrayRequest("https://backend.example/app/admData/specialities", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject parentJsonObject = response.getJSONObject(i);
                            SpecialityModel specialityModel = new SpecialityModel();
                            specialityModel.setSpecialityId(parentJsonObject.getString("specialityId"));
                            specialityModel.setSpeciality(parentJsonObject.getString("speciality"));
                            specialitiesList.add(specialityModel);
                            // The adapter and the three listeners are rebuilt on every row. When
                            // the loop finishes, the adapter set last wraps the full
                            // specialitiesList.
                            specialityAdapter = new DoctorSpecialityAdapter(DoctorsList.this,android.R.layout.simple_dropdown_item_1line,specialitiesList);
                            specialityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            select_speciality.setAdapter(specialityAdapter);
                            select_speciality.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    select_speciality.showDropDown();
                                    return false;
                                }
                            });
                            select_speciality.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus){
                                        select_speciality.showDropDown();
                                    }
                                }
                            });
                            select_speciality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    SpecialityModel model = (SpecialityModel) parent.getAdapter().getItem(position);
                                    speciality_name = model.getSpeciality();
                                    specialityId = model.getSpecialityId();
                                    Log.d("response"," speaciltyId  is      "+specialityId);
                                    // Keeps any branch already chosen or restored. With branch
                                    // null, only specId is sent, as in ".../docList?specId=3".
                                    if (branch == null){
                                        getDoctorsList("https://backend.example/app/api/patient/docList?specId=" + specialityId );
                                    }else {
                                        getDoctorsList("https://backend.example/app/api/patient/docList?specId=" + specialityId + "&branchId=" + branch);
                                    }


                                }

                            });


                        } catch (JSONException e) {
                            // A malformed row is skipped and the loop moves on to the next row.
                            e.printStackTrace();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(getArrayRequest);

    }

    /**
     * Fetches doctors for the given query URL and shows them in the grid, or shows a dialog that
     * explains an empty result or an unsuccessful reply. A progress dialog is shown before the
     * request and dismissed on success, on a JSON error, and on a network error.
     */
    private void getDoctorsList(String API) {

        String APINew;
        showProgressDialog();
        if (arrayListDoctorsModels.size() > 0) {
            // The list is cleared before the request, so the adapter currently showing it loses
            // its rows right away, before the new data arrives.
            arrayListDoctorsModels.clear();
        }

        // When both specialityId and branchIds are non-null, the caller's URL is replaced and the
        // branchIds list is added as text through its toString form. In every other case, the URL
        // passed in is used unchanged.
        if (specialityId != null && branchIds != null){
            APINew = "https://backend.example/app/api/patient/docList?specId="+specialityId+"&branchId="+branchIds;
        }else {
            APINew = API;
        }

        VolleyGetRequest doctorsRequest = new VolleyGetRequest(APINew, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArrayData = null;
                dismissDialog();
                try {
                    String success = response.getString("success");
                    Log.d("fixcv", " is " + response);
                    // success is read as a string and compared to "true", so any other value,
                    // including "false", leads to the not-registered dialog below.
                    if (success.equals("true")) {
                        // A null or missing "data" with success true shows nothing new. The grid
                        // keeps its state, with the list already cleared.
                        if (!response.isNull("data")) {
                            jsonArrayData = response.getJSONArray("data");
                            if (jsonArrayData.length() > 0) {
                                gridView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                    jsonArrayData = response.getJSONArray("data");
                                    doctorsModel = new DoctorsModel();
                                    JSONObject jsonObject = jsonArrayData.getJSONObject(i);
                                    arrayListDoctorsModels.add(jsonObject);

                                }
                                // A new adapter is created for each successful load, even though
                                // it wraps the same reused list.
                                doctorsListAdapter = new DoctorsListAdapter(DoctorsList.this, arrayListDoctorsModels);
                                gridView.setAdapter(doctorsListAdapter);
                                dismissDialog();
                            } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DoctorsList.this,R.style.MyAlertDialogStyleRegistration);
                                    builder.setCancelable(false);
                                    builder.setMessage("There are No Doctors Under your selected Branch/Speciality");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {

                                                // This dialog is only reached when "data" is empty.
                                                // So, after the no-filter case, the length check on
                                                // the next branch hides the grid whenever a branch
                                                // or speciality is set.
                                                if (branch == null && specialityId == null){
                                                    gridView.setVisibility(View.GONE);
                                                }else if (response.getJSONArray("data").length() <= 0){
                                                    gridView.setVisibility(View.GONE);
                                                }
                                                else  if (branch != null && response.getJSONArray("data").length() > 0) {
                                                    getDoctorsList("https://backend.example/app/api/patient/docList?branchId=" + branch);
                                                } else if (specialityId != null && response .getJSONArray("data").length() > 0 ) {
                                                    getDoctorsList("https://backend.example/app/api/patient/docList?specId=" + specialityId);
                                                }else if (branch != null && response .getJSONArray("data").length() <= 0){
                                                    specialityId = null;
                                                    gridView.setVisibility(View.GONE);
                                                }
                                                else if (specialityId != null && response .getJSONArray("data").length() <= 0){
                                                    specialityId = null;
                                                    gridView.setVisibility(View.GONE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                            }
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DoctorsList.this,R.style.MyAlertDialogStyleRegistration);
                        builder.setCancelable(false);
                        // An unsuccessful reply sends the user back to PatientMenu and closes this
                        // screen once they press Ok.
                        builder.setMessage("The Doctor You linked is not yet Registered with Any Hospital.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(DoctorsList.this,PatientMenu.class));
                                finish();
                            }
                        });
                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only dismiss the progress dialog. The grid keeps whatever the
                // cleared list now holds.
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(doctorsRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's home arrow just finishes the activity, unlike the back key, which
                // explicitly starts PatientMenu first.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(DoctorsList.this,PatientMenu.class));
        finish();
    }
}
