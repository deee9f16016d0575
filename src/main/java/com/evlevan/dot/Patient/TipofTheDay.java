/*
 * Shows a horizontally scrolling list of tips, fetched page by page from the backend, together
 * with a rotating advertisement strip. onCreate links the RecyclerView to a TipsAdapter that
 * shares tipsList, the list the network callbacks append to. It then asks for storage permissions
 * and makes sure a session exists before loading tips and ads. When Login.sessionId is null it
 * logs in through SessionTimeout first. displayAllTips and getAddDetails each retry once through a
 * fresh login when a request fails with no network response; tipsRetried and adsRetried are the
 * one-shot flags, and a successful response clears them. Back and Up navigation return to the
 * doctor or patient menu, chosen by the "Login" extra of the launching intent.
 */
package com.evlevan.dot.Patient;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.PatientAdapters.TipsAdapter;
import com.evlevan.dot.PatientModels.TipsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TipofTheDay extends BaseActivityPatient {
    TipsAdapter tipsAdapter;
    RecyclerView recyclerView;
    List<TipsModel> tipsList;
    ViewPager advertisementStrip;
    String advertisementUrl, addsUrl, addDesription, login;
    /**
     * Index of the next ad page the rotation runnable will show. Because it is static, its value
     * is shared by every instance of this activity and carries over when the activity is created
     * again, so a new strip resumes from where the last one stopped.
     */
    private static int currentPage;
    /**
     * One-based page number sent as pageNumber. It is incremented just before each follow-up page
     * request.
     */
    int current_page = 1;
    /**
     * Guards the paging check in the tips response so one response starts at most one further page
     * request.
     */
    Boolean loading = false;
    int oldsize = 0;
    int newsize = 0;
    /**
     * Page count taken from the latest tips response. Paging continues only while current_page is
     * below it.
     */
    int totalPages = 0;
    TextView emptyText;

    LinearLayoutManager linearLayoutManager;
    Button close_ad;
    ImageView headingDescriptionImage;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    Timer swipeTimer;
    /**
     * One-shot flags that allow a single re-login and retry per failure streak, one flag for tips
     * and one for ads. A successful response resets its flag to false.
     */
    boolean tipsRetried, adsRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipof_the_day);

        customActiobar(getString(R.string.tips));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);

        recyclerView = findViewById(R.id.recyclerView);
        tipsList = new ArrayList<>();
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        emptyText = findViewById(R.id.empty_text);
        close_ad = findViewById(R.id.close_add);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        tipsAdapter = new TipsAdapter(this, tipsList);
        // Tips scroll sideways, left to right, with no reversed order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(tipsAdapter);

        // The grant or deny result comes back through onRequestPermissionsResult, which passes it
        // on to EasyPermissions.
        requestpermission();


        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // The value "Doctor" routes Back and Up to DrMenu. Any other value routes them to
            // PatientMenu.
            login = startingIntent.getStringExtra("Login");
        }

        // Without a session, tips and ads load only after a successful login, and a failed login
        // shows a try-again toast instead. With an existing session the requests start at once.
        if (Login.sessionId == null) {
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean result) {
                    if (result) {
                        displayAllTips();
                        getAddDetails();
                        getAds();
                    } else {
                        String msg = getResources().getString(R.string.try_again);
                        showToast(msg);
                    }
                }
            }, this);
        } else {
            getAddDetails();
            displayAllTips();
            getAds();

        }
        getAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it match the answer to the request made with
        // RC_APP_PERM.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * Request code that identifies the storage permission request in the result callback.
     */
    private static final int RC_APP_PERM = 4;

    private void requestpermission() {

        String[] permission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

        };
        // hasPermissions is true only when both permissions are already granted. The prompt
        // appears only when at least one of them is missing.
        if (!EasyPermissions.hasPermissions(this, permission)){

            EasyPermissions.requestPermissions(this,"This app needs access to your write files on your storage",RC_APP_PERM,permission);}
       }




    /**
     * Requests page current_page with 10 tips per page and appends each parsed tip to tipsList,
     * which the adapter also holds. A progress dialog is shown first. It is dismissed after
     * parsing, on a JSON error, or on a network error. Example: with totalPages 3 and the last
     * item visible after page 1, current_page becomes 2 and the method queues page 2 by calling
     * itself.
     */
    public void displayAllTips() {
        showProgressDialog();
        Log.d("Tip of the day", " current_page: " + current_page);
        // For current_page 2 the query is pageNumber=2&pageSize=10.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/app/api/tips/pageList?pageNumber=" + current_page + "&pageSize=10",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tipsRetried = false;

                        // An empty JSON object is ignored. It adds no tips, shows no empty message
                        // and triggers no paging.
                        if (response.length() > 0) {
                            try {
                                // If "content" or "totalPages" is missing, the catch block
                                // dismisses the dialog and totalPages keeps its previous value.
                                JSONArray tips = response.getJSONArray("content");
                                totalPages = response.getInt("totalPages");
                                if (tips.length() > 0) {

                                    for (int i = 0; i < tips.length(); i++) {
                                        TipsModel tipsModel = new TipsModel();
                                        JSONObject object = tips.getJSONObject(i);
                                        // getString throws when a key is absent. That abandons the
                                        // rest of the page, while tips already added stay in the
                                        // list.
                                        tipsModel.setTipHeading(object.getString("tipHeading"));
                                        tipsModel.setTipDescription(object.getString("tipDescription"));
                                        tipsModel.setImagePath(object.getString("imagePath"));

                                        tipsList.add(tipsModel);
                                        tipsAdapter.notifyDataSetChanged();
                                    }
                                    dismissDialog();
                                } else {
                                    // Only a page whose content array is empty shows the
                                    // empty-state text.
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText("Tips not added yet");
                                    dismissDialog();
                                }
                            } catch (JSONException e) {
                                dismissDialog();
                                e.printStackTrace();
                            }

                            // Load the next page while the last item is visible and more pages remain
                            if (current_page < totalPages) {
                                // Example: 10 loaded items occupy positions 0 to 9 and
                                // getItemCount is 10. The next page is requested only when the
                                // last visible position is 9.
                                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                int lastPostion = linearLayoutManager.getItemCount();
                                if (!loading && lastVisiblePosition == lastPostion - 1) {
                                    // displayAllTips only queues the request, so loading is false
                                    // again right afterwards, well before the next response
                                    // arrives.
                                    loading = true;
                                    oldsize = tipsList.size();
                                    current_page++;
                                    displayAllTips();

                                }
                                loading = false;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // An error that carries an HTTP response means the server answered, so the
                // server-down toast is shown. No response means a network or timeout failure: the
                // first one triggers a re-login and a retry, and a second one shows the
                // no-internet toast.
                if (error.networkResponse != null) {
                    String msg = getResources().getString(R.string.server_down);
                    showToast(msg);
                } else if (!tipsRetried) {
                    tipsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The retry runs whatever the login result is. The flag set above
                            // limits this to one attempt.
                            displayAllTips();
                        }
                    }, TipofTheDay.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }


        });

        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        int socketTimeout = 0;
        // The retry policy gets a 0 ms initial timeout, one retry, and a backoff multiplier of 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        volleyGetRequest.setRetryPolicy(policy);


    }

    /**
     * Fetches the patient ads and stores the raw array in PregAppApplication. It builds at most
     * five AdModels into a new list for the ViewPager, then starts a timer that rotates the pages.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        VolleyGetArrayRequest volleyGetRequest = new VolleyGetArrayRequest("https://backend.example/app/api/ads/Patient", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        adsRetried = false;
                        if (response.length() > 0) {
                            try {
                                PregAppApplication.setAdvertisement(response);
                                dismissDialog();
                                Log.d("tipsAdd", response.toString());
                                // Example: 8 ads give pages 0 to 4; 3 ads give pages 0 to 2.
                                for (int k = 0; k < 5 && k < response.length(); k++) {
                                    // A new model is made for each ad so the list entries don't
                                    // share one object through the adModel field.
                                    adModel = new AdModel();
                                    JSONObject jsonObject = response.getJSONObject(k);

                                    // An ad whose "file" is null gets no image URL. Otherwise the
                                    // file's newFileName is appended to the backend file path.
                                    if (!jsonObject.isNull("file")) {
                                        JSONObject file = jsonObject.getJSONObject("file");
                                        String fileName = file.getString("newFileName");
                                        advertisementUrl = "https://backend.example/app/file/" + fileName;
                                        adModel.setNewFileName(advertisementUrl);
                                    }

                                    // A missing "adsUrl" or "adsDesc" throws JSONException, which
                                    // stops the loop and skips both the adapter and timer setup.
                                    adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                                    adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                                    adModelArrayList.add(adModel);
                                }

                                advertisementStrip.setAdapter(new AdViewPagerAdapter(TipofTheDay.this, adModelArrayList));

                                // Rotate the ad strip every 2.5 seconds, showing the close button after a full cycle
                                final android.os.Handler handler = new android.os.Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // Example with 3 ads: the ticks show pages 0, 1 and 2. On
                                        // the fourth tick currentPage is 3, so the close button
                                        // appears, page 0 is shown again, and currentPage becomes
                                        // 1.
                                        if (currentPage == adModelArrayList.size()) {
                                            close_ad.setVisibility(View.VISIBLE);
                                            currentPage = 0;
                                        }
                                        advertisementStrip.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // The first tick comes after 2.5 s and the rest every 2.5 s.
                                // onDestroy cancels the timer stored in this field.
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
                            // An empty ad array leaves the strip without an adapter and shows a
                            // try-again toast.
                            String message = getResources().getString(R.string.try_again);
                            showToast(message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same three-way handling as for tips: server-down toast, one re-login and
                        // retry, then a no-internet toast.
                        if (error.networkResponse != null) {
                            String msg = getResources().getString(R.string.server_down);
                            showToast(msg);
                        } else if (!adsRetried) {
                            adsRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getAddDetails();
                                }
                            }, TipofTheDay.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                });

        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The activity finishes after starting the menu so it is not left underneath the
                // menu on the back stack.
                if (login.equals("Doctor")) {
                    Intent intent = new Intent(this, DrMenu.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PatientMenu.class);
                    startActivity(intent);
                }
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as the Up button.
        if (login.equals("Doctor")) {
            Intent intent = new Intent(this, DrMenu.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PatientMenu.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // swipeTimer stays null when no ads were loaded. Cancelling it stops further ticks from
        // posting to views of a destroyed activity.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }


}
