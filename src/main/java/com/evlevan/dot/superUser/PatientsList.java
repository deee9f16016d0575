/*
 * Shows a paged, searchable list of patients fetched from the server, plus menu actions for the
 * calls screen and logout. onCreate binds a RecyclerView to the shared emrModels list and calls
 * displayPatients, whose response appends rows and installs a scroll listener that raises
 * current_page and fetches the next page. Search submit, search collapse and the patient-list menu
 * item reset the paging fields (current_page, totalPages, loading, emrModels) before reloading
 * page 1. A request that fails with no network response triggers one re-login through
 * SessionTimeout and is then retried. Logout fetches the FCM token, posts it, clears stored login
 * preferences and returns to Login.
 */
package com.evlevan.dot.superUser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Patient.EndlessOnScrollListener;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.SearchPatientAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientsList extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Backing list for the adapter, which receives this same instance at creation; page responses
     * append to it and every reset clears it, so the RecyclerView always mirrors its contents.
     */
    private ArrayList<EmrModel> emrModels = new ArrayList<>();
    private SearchPatientAdapter searchPatientAdapter;
    RequestQueue requestQueue;
    /**
     * One-based page number sent as pageNumber; it starts at 1, the scroll listener raises it and
     * every reset puts it back to 1.
     */
    int current_page = 1;

    /**
     * Guards against a second page request while one is pending: onScrolledToEnd sets it, and it
     * is cleared when a new scroll listener is installed or the list reaches the top.
     */
    Boolean loading = false;
    int oldsize = 0;
    int newsize = 0;
    /**
     * Page count reported by the server; it stays 0 until a non-empty page arrives, and paging
     * continues only while current_page differs from it.
     */
    int totalPages = 0;
    /**
     * Query reused for next-page loads and re-login retries; displayPatients uses its own
     * parameter, so each reset sets this field to the same text it passes.
     */
    String searchtext = "";
    /**
     * Each flag allows one re-login retry per request kind; a successful response clears it so a
     * later failure can retry again.
     */
    boolean patientsRetried, logoutRetried;

    ArrayList<IdNameModel> patientsList;

    ImageView advertisementStrip;

    String advertisementUrl;
    String addsUrl, addDesription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patients_list_activity);
        customActiobar("Patients List");
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        patientsList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter shares emrModels, so appending to the list and calling notifyDataSetChanged
        // is enough to redraw.
        searchPatientAdapter = new SearchPatientAdapter(emrModels);
        recyclerView.setAdapter(searchPatientAdapter);
        displayPatients("");
    }

    /**
     * Requests page current_page of 10 patients filtered by name and appends the rows to
     * emrModels. For example, current_page 3 and searchText "ann lee" give
     * pageNumber=3&pageSize=10&name=ann%20lee, because Uri.encode escapes the space.
     */
    public void displayPatients(String searchText) {
        showProgressDialog();
        Log.d("Tip of the day", " current_page: " + current_page);
        String patientsListUrl = "https://app-server.example/dot/api/patient/patientsList/pageList?pageNumber="
                + current_page + "&pageSize=" + 10 + "&name=" + Uri.encode(searchText);
        VolleyGetRequest patientsRequest = new VolleyGetRequest(patientsListUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                patientsRetried = false;
                dismissDialog();
                Log.d("response", response.toString());

                // An empty JSON object leaves the list and paging state unchanged; only the
                // progress dialog is dismissed.
                if (response.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    try {
                        JSONArray jsonArray = response.getJSONArray("content");
                        // totalPages is updated only for a non-empty page. If the first page is
                        // empty it stays 0, so current_page 1 differs from it and a listener is
                        // still installed, but that listener cannot fetch because emrModels is
                        // empty.
                        if (jsonArray.length() > 0) {
                            totalPages = response.getInt("totalPages");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject emrJon = jsonArray.getJSONObject(i);
                                EmrModel emrModel = new EmrModel();
                                emrModel.setName(emrJon.getString("firstName"));
                                emrModel.setId(emrJon.getString("patientId"));
                                emrModel.setPatMobile(emrJon.getString("mobileNumber"));
                                // A JSON null image path is stored as the literal string "null",
                                // so the model always holds a string.
                                if (emrJon.isNull("imagePath"))
                                    emrModel.setNewFileName("null");
                                else
                                    emrModel.setNewFileName(emrJon.getString("imagePath"));
                                emrModels.add(emrModel);
                                searchPatientAdapter.notifyDataSetChanged();
                            }

                            dismissDialog();
                        } else {
                            dismissDialog();
                            dismissDialog();
                            showToast("No Patients Found");
                        }
                        dismissDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }

                    // Load the next page when the list is scrolled to its end
                    if (current_page != totalPages) {
                        // Removes the previous page's listener so only one is active; otherwise
                        // each page would add another listener and one scroll to the end could
                        // request several pages.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessOnScrollListener() {
                            @Override
                            public void onScrolledToTop() {
                                loading = false;
                            }

                            @Override
                            public void onScrolledToEnd() {
                                // totalPages is read again at scroll time. With 3 pages, loading
                                // page 1 lets a scroll fetch page 2 and then page 3, after which
                                // current_page equals totalPages and scrolling stops fetching.
                                if (current_page != totalPages) {
                                    // Requires at least one loaded row, so an empty result never
                                    // pages forward.
                                    if (!loading && emrModels.size() > 0) {
                                        loading = true;
                                        oldsize = emrModels.size();
                                        current_page++;
                                        displayPatients(searchtext);
                                    }
                                }
                            }
                        });
                        // Cleared after the new listener is installed so the next scroll to the
                        // end can request the following page.
                        loading = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.d("error", error.toString());
                }
                dismissDialog();
                // A network response means the server answered with an error status, so a
                // server-down message is shown. Without one, the first failure logs in again and
                // retries with the searchtext field, and a second failure shows the no-internet
                // message.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!patientsRetried) {
                    patientsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayPatients(searchtext);
                        }
                    }, PatientsList.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(patientsRequest);
        patientsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_search, menu);
        final MenuItem search = menu.findItem(R.id.action_search);

        final MenuItem patList = menu.findItem(R.id.action_patList);
        MenuItem logoutBtn = menu.findItem(R.id.action_logout);
        MenuItem calls = menu.findItem(R.id.action_calls);
        calls.setVisible(true);
        patList.setVisible(false);

        // Resets paging and the query to the unfiltered first page, using the same steps as the
        // search collapse handler.
        patList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchtext = "";
                emrModels.clear();
                current_page = 1;

                loading = false;

                oldsize = 0;
                newsize = 0;
                totalPages = 0;
                displayPatients(searchtext);
                return true;
            }
        });

        calls.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the calls list and passes login=superUser as an extra.
                startActivity(new Intent(PatientsList.this, DrCallsList.class).putExtra("login", "superUser"));
                return false;
            }
        });

        logoutBtn.setVisible(true);

        // search attaches the submit listener that runs filtered queries through displayPatients.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        search(searchView);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the menu item triggers onMenuItemActionCollapse, which clears the
                // query and reloads the full list.
                searchView.onActionViewCollapsed();
                search.collapseActionView();
            }
        });


        MenuItemCompat.setOnActionExpandListener(search, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing search discards the filtered rows and paging state, then reloads page 1
                // with no name filter.
                recyclerView.setVisibility(View.VISIBLE);

                searchtext = "";
                emrModels.clear();
                current_page = 1;

                loading = false;

                oldsize = 0;
                newsize = 0;
                totalPages = 0;
                Log.d("not expanded", "Patients");
                displayPatients(searchtext);


                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }
        });
        logoutBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PatientsList.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Logout");
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a session id, sessionLogin is started and appLogout runs after a
                        // fixed 2000 ms; nothing here waits for that login to complete.
                        if (Login.sessionId != null)
                            appLogout();
                        else {
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appLogout();
                                }
                            }, 2000);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return false;
            }
        });

        return true;
    }

    /**
     * Holds the FCM token for sendLogout; if the token fetch fails, whatever value it already had
     * (null at first) is sent.
     */
    String token;

    /**
     * Fetches the FCM token asynchronously and calls sendLogout whether or not the fetch succeeds.
     */
    public void appLogout() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            sendLogout();
                            return;
                        }
                        // Get new FCM registration token
                        token = task.getResult();
                        sendLogout();
                    }
                });
    }

    /**
     * Posts the FCM token with the session cookie. On a success flag of "true", it clears saved
     * credentials, drops the session id and returns to Login.
     */
    private void sendLogout() {
        JSONObject logoutJObject = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null token sends a body
            // without firebaseRegisterId.
            logoutJObject.put("firebaseRegisterId", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew appLogout = new VolleyPostRequestNew(Request.Method.POST, "https://app-server.example/dot/appLogout",
                logoutJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logoutRetried = false;
                if (response.length() > 0) {
                    try {
                        // getString turns a JSON boolean true into "true", so either a string or a
                        // boolean success value passes this check.
                        if (response.getString("success").equals("true")) {
                            SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                            SharedPreferences pref1 = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            SharedPreferences.Editor editor1 = pref1.edit();
                            // In SharedPreferences, putString with null removes the key, so these
                            // lines erase the saved user name, password, user type and
                            // registration id.
                            editor.putString("USER_NAME", null);
                            editor.putString("PASSWORD", null);
                            editor.putString("USER_TYPE", null);
                            editor.putString("FireBaseRegisterId", null);
                            editor1.putString("username", null);
                            editor.commit();
                            editor1.commit();
                            Login.sessionId = null;
                            Intent in = new Intent(PatientsList.this, Login.class);
                            // CLEAR_TOP removes activities above an existing Login in the task,
                            // and finish() closes this screen.
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();
                        } else {
                            Log.d("Login", "Response Empty");
                            dismissDialog();
                        }
                    } catch (JSONException e) {

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This follows the same retry rule as the patient request. The retry calls
                // appLogout, so the token is fetched again before the second post.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));

                } else if (!logoutRetried) {
                    logoutRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            appLogout();
                        }
                    }, PatientsList.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "Apache-HttpClient/UNA");
                params.put("X-Requested-With", "XMLHttpRequest");
                params.put("Accept", "application/json");
                params.put("Cookie", Login.sessionId);
                return params;
            }
        };
        requestQueue.add(appLogout);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a submitted query starts a search. Text changes return false and load nothing, and each
     * submit clears the rows and paging fields before fetching page 1 for the new query.
     */
    public void search(final SearchView searchView) {

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchtext = query;
                        emrModels.clear();
                        // Notifying the adapter before the request clears the old rows from the
                        // screen right away, instead of leaving them until the new page arrives.
                        searchPatientAdapter.notifyDataSetChanged();
                        current_page = 1;

                        loading = false;

                        oldsize = 0;
                        newsize = 0;
                        totalPages = 0;
                        Log.d("query submit", "Patients");
                        displayPatients(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        return false;
                    }
                });

    }

    /**
     * Fetches the common advertisement array, stores it in the application, and reads the ad
     * image, description and link from the second element.
     */
    public void getAddDetails() {
        showProgressDialog();
        VolleyGetArrayRequest addsRequest = new VolleyGetArrayRequest("https://app-server.example/dot/api/ads/Common",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            try {
                                PregAppApplication.setAdvertisement(response);
                                dismissDialog();
                                // Index 1 needs at least two entries; a one-element array throws
                                // JSONException, which is caught below after the dialog has
                                // already been dismissed.
                                JSONObject adJson = response.getJSONObject(1);
                                // An ad whose file is null loads no image, but its description and
                                // link are still read.
                                if (!adJson.isNull("file")) {
                                    JSONObject imageJson = adJson.getJSONObject("file");
                                    String imageFileName = imageJson.getString("newFileName");
                                    advertisementUrl = "https://app-server.example/dot/file/" + imageFileName;
                                    Glide.with(PatientsList.this).load(advertisementUrl).into(advertisementStrip);
                                }
                                addDesription = adJson.getString("adsDesc");
                                addsUrl = adJson.getString("adsUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(addsRequest);
    }
}
