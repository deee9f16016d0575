/*
 * Shows a patient's medical record as swipeable tabs, and the set of tabs depends on the stored
 * user type: "Provider_Support" users get Vitals and Prescription, and everyone else also gets
 * History and Lab Orders. onCreate reads the user type and the patient ids, builds the tabs
 * through setupViewPager and the inner ViewPagerAdapter, and keeps the floating button's label and
 * target screen in step with the current tab. getAllTabsData fetches the patient's encounter,
 * stores each section in PregAppApplication and rebuilds the tabs; if the request gets no response
 * it logs in again once. getAddDetails fills an advertisement strip, which a Timer advances every
 * 2.5 seconds until onDestroy cancels it and stops the request queue.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctorsupport.AssistPrescriptionFragment;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorEMR extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * provider_support holds the stored USER_TYPE, and every layout, label and click decision
     * below compares it with "Provider_Support". patientIdEmr is the id appended to the encounter
     * URL in getAllTabsData.
     */
    String provider_support,patientID,patientOPID,patientIdEmr,advertisementUrl,addsUrl, addDesription;
    /**
     * Index of the tab to open, read from the "tabsContainer" extra; it stays 0 (Vitals) when
     * there are no extras.
     */
    int tabIndex;
    FloatingActionButton floatingActionButton;
    TextView tvtextType;
    ViewPager advertisementStrip;
    Button close_add;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    private RequestQueue requestQueue;
    /**
     * Set while the single re-login retry of getAllTabsData is pending. It is cleared on success,
     * on a server error response, and when the retry also gets no response, so a later call may
     * retry again.
     */
    private boolean sessionRetried;
    /**
     * Drives the ad strip. It is replaced each time getAddDetails runs and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Next ad page to show. Because it is static, every instance shares it and it keeps its value
     * across screens; the listeners' local variables of the same name are separate from it.
     */
    private static int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_emr);
        customActiobar(getString(R.string.medical_records));
        setUpDoctorBottomBar(DrMenu.getdrMenu(),this);
        settingsTypeDoc(DrMenu.getdrMenu(),this);
        SharedPreferences user_info = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE);
        // getString returns null when USER_TYPE was never stored, and the equals calls below
        // dereference this value, so a user type has to be saved before this screen opens.
        provider_support = user_info.getString("USER_TYPE", null);
        Log.d("providr","is "+provider_support);
        // The three patient ids come from SearchPatient's static getters and are read once, when
        // the activity is created.
        patientID = SearchPatient.getPatientID();
        patientOPID = SearchPatient.getCurrentOpId();
        patientIdEmr =  SearchPatient.getCurrentPatientIdEmr();
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        close_add = findViewById(R.id.close_add);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        floatingActionButton = findViewById(R.id.fab);
        tvtextType = findViewById(R.id.text);
        // Closing hides both the strip and its button. The ad timer keeps running and makes the
        // close button visible again each time it wraps to the first ad, but the strip stays gone.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);

            }
        });

        // All three callbacks apply the same mapping from viewPager.getCurrentItem(), not from the
        // callback's position, so the label follows the tab during a drag, on selection and when
        // scrolling settles. Support users get "Add Vitals" on page 0 and "Add Prescription" on
        // page 1; other users also get "Add History" on page 2 and "Add Lab Orders" on page 3.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int currentPage = viewPager.getCurrentItem();
                if(provider_support.equals("Provider_Support")) {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    } else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }
                } else {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    }else if (currentPage == 2) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add History");
                    }else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }else if (currentPage == 3) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Lab Orders");
                    } else if (currentPage == 4) {
                        floatingActionButton.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                int currentPage = viewPager.getCurrentItem();
                if(provider_support.equals("Provider_Support")) {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    } else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }
                } else {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    }else if (currentPage == 2) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add History");
                    }else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }else if (currentPage == 3) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Lab Orders");
                    } else if (currentPage == 4) {
                        floatingActionButton.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int currentPage = viewPager.getCurrentItem();
                if(provider_support.equals("Provider_Support")) {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    } else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }
                } else {
                    if (currentPage == 0) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Vitals");
                    }else if (currentPage == 2) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add History");
                    }else if (currentPage == 1) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Prescription");
                    }else if (currentPage == 3) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        tvtextType.setText("Add Lab Orders");
                    } else if (currentPage == 4) {
                        floatingActionButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Opens the add screen for the current tab, using the same index order as setupViewPager.
        // It does so only when NetworkConnectionDetector reports a connection; otherwise a
        // snackbar shows the no-internet text.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPage = viewPager.getCurrentItem();
                if (new NetworkConnectionDetector(DoctorEMR.this).isConnectingToInternet()) {
                    if (provider_support.equals("Provider_Support")) {
                        if(currentPage ==0) {
                            startActivity(new Intent(DoctorEMR.this,AddVitals.class));
                        } else if(currentPage==1){
                            startActivity(new Intent(DoctorEMR.this,AddPrescription.class));
                        }
                    } else {
                        Log.d("DrEmr Tab Position", String.valueOf(currentPage));
                        if(currentPage ==0) {
                            startActivity(new Intent(DoctorEMR.this,AddVitals.class));
                        } else if(currentPage==1){
                            startActivity(new Intent(DoctorEMR.this,AddPrescription.class));
                        }
                        else if(currentPage==2){
                            startActivity(new Intent(DoctorEMR.this,AddHistory.class));
                        }
                        else{
                            startActivity(new Intent(DoctorEMR.this,AddLabOrders.class));
                        }
                    }
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        // The adapter is attached before setupWithViewPager so that the tab strip can build its
        // tabs from the adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // getInt returns 0 when "tabsContainer" is absent. For example, an extra of 2 opens
        // History for a doctor, while for a support user ViewPager clamps 2 to the last page,
        // Prescription.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            tabIndex = extras.getInt("tabsContainer");
        }
        viewPager.setCurrentItem(tabIndex);

    }
    /**
     * Builds a new adapter on each call, so calling it again, as getAllTabsData does, replaces
     * every tab fragment. The button and page listeners depend on the tab order used here.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if(provider_support.equals("Provider_Support")){
            adapter.addFragment(new DrVitalsFragment(), getResources().getString(R.string.vitals));
            adapter.addFragment(new AssistPrescriptionFragment(), getResources().getString(R.string.prescription));
            viewPager.setAdapter(adapter);
        } else {
            adapter.addFragment(new DrVitalsFragment(), getResources().getString(R.string.vitals));
            adapter.addFragment(new DrPrescriptionFragment(), getResources().getString(R.string.prescription));
            adapter.addFragment(new DrHistoryFragment(), getResources().getString(R.string.history));
            adapter.addFragment(new DrLabOrdersFragment(), getResources().getString(R.string.lab_orders));
            viewPager.setAdapter(adapter);
        }
    }



    /**
     * Fetches the encounter for patientIdEmr, with the progress dialog shown until one of the two
     * listeners runs.
     */
    public void getAllTabsData(){
        showProgressDialog();
        VolleyGetRequest server = new VolleyGetRequest("https://emr.example/dot/api/encounter/op/" + patientIdEmr, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {

                sessionRetried = false;
                dismissDialog();
                // An empty object skips this whole block.
                if(object.length()>0){

                    try {
                        // All five arrays are read before any is stored, so a missing key throws
                        // before PregAppApplication changes; in that case the tabs are not rebuilt
                        // and the exception is only printed.
                        JSONArray vitals_array = object.getJSONArray("vitalSigns");
                        JSONArray prescriptions_array = object.getJSONArray("prescriptions");
                        JSONArray history_array = object.getJSONArray("medicalHistory");
                        JSONArray lab_orders_array = object.getJSONArray("orders");
                        JSONArray lab_module_array = object.getJSONArray("labLink");
                        // Once the arrays are stored, the pager is rebuilt and moved back to the
                        // tab requested by the intent.
                        PregAppApplication.setVitalsData(vitals_array);
                        PregAppApplication.setPrescriptionsData(prescriptions_array);
                        PregAppApplication.setHistoryData(history_array);
                        PregAppApplication.setLabOrdersData(lab_orders_array);
                        PregAppApplication.setLabModuleUploadedData(lab_module_array);
                        setupViewPager(viewPager);
                        tabLayout.setupWithViewPager(viewPager);
                        Bundle extras = getIntent().getExtras();
                        if(extras!=null){
                            tabIndex = extras.getInt("tabsContainer");
                        }
                        viewPager.setCurrentItem(tabIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A network response means the server answered with an error. No response at all
                // is treated as an expired session, so it logs in again and repeats this same
                // request once.
                if (error.networkResponse != null) {
                    sessionRetried = false;
                    showToast(getResources().getString(R.string.server_down));
                } else if (!sessionRetried) {
                    sessionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The request repeats only after SessionTimeout reports success.
                            // sessionRetried stays true meanwhile, so a second missing response
                            // ends in the no-internet toast instead of another login.
                            getAllTabsData();
                        }
                    }, DoctorEMR.this);
                } else {
                    sessionRetried = false;
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        // The queue is created lazily from the application context and reused by later calls,
        // including the retry.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        // DEFAULT_TIMEOUT_MS is 2500 ms. With one retry and a backoff multiplier of 1, Volley
        // waits 2500 ms, then retries once with the timeout doubled to 5000 ms before calling the
        // error listener.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        server.setRetryPolicy(retryPolicy);
        requestQueue.add(server);
    }


    /**
     * Keeps the fragments and their titles in two parallel lists, so index i in each list belongs
     * to the same tab. addFragment does not call notifyDataSetChanged, so pages added after
     * setAdapter are not announced to the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so each tab keeps the exact fragment object that was
            // passed to addFragment.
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
    }

    /**
     * The toolbar's home (up) item closes this screen; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cancels the ad timer and stops the queue, so no more ticks run and no queued requests are
     * dispatched for the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the ad list from PregAppApplication.getAdvertisement, and a null array gives an
     * empty list. Each call starts a fresh timer.
     */
    public void getAddDetails(){

        adModelArrayList = new ArrayList<>();
        JSONArray addsDetails = PregAppApplication.getAdvertisement();
        try {

            // Reads at most the first five entries.
            for (int j = 0; addsDetails != null && j < Math.min(5, addsDetails.length()); j++) {
                adModel = new AdModel();
                JSONObject advertisementData = addsDetails.getJSONObject(j);
                //for file and file url retrive from json


                if (!advertisementData.isNull("file")) {
                    JSONObject fileObject = advertisementData.getJSONObject("file");
                    advertisementUrl = "https://emr.example/dot/file/" + fileObject.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                adModel.setAdsUrl(advertisementData.getString("adsUrl"));
                adModel.setAdsDesc(advertisementData.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }

            AdViewPagerAdapter adapter = new AdViewPagerAdapter(this, adModelArrayList);
            advertisementStrip.setAdapter(adapter);

            // The Handler is bound to the looper of the thread that calls this method, so the
            // Timer's background thread only posts Update and never touches the views itself.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Example with three ads: the ticks show pages 0, 1 and 2; on the fourth tick
                    // currentPage is 3, so the close button appears and the strip returns to page
                    // 0. With no ads, every tick shows the button and requests page 0.
                    if (currentPage >= adModelArrayList.size()) {

                        close_add.setVisibility(View.VISIBLE);

                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);

                }
            };
            // Cancelling any old timer first keeps a single schedule when this method runs more
            // than once. The first tick comes 2500 ms after scheduling, and later ticks follow
            // every 2500 ms.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 2500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
