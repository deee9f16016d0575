/*
 * Shows a doctor's call register as two tabs, missed calls and all calls, above a strip that
 * rotates through up to five ads. onCreate first makes sure a session exists. When Login.sessionId
 * is null it logs in through SessionTimeout, and only after that does it build the tabs and fetch
 * ads, so neither appears if that login fails. getAddDetails fills adModelArrayList and starts
 * swipeTimer, which onDestroy cancels. The "login" extra decides which menu screen the home and
 * back buttons return to.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.superUser.PatientsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrCallsList extends BaseActivityPatient {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPager advertisementStrip;
    /**
     * Static, so the ad position is shared by every instance of this screen and outlives
     * recreation. The rotation task reads and advances it, and resets it to 0 once it reaches the
     * number of ads.
     */
    private static int currentPage = 0;
    /**
     * The rotation task makes this visible once every ad has been shown, and clicking it hides
     * both itself and the ad strip.
     */
    Button close_add;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    String addsUrl;
    String advertisementUrl;
    /**
     * Public static and overwritten from the "login" extra in each onCreate. The navigation
     * handlers match substrings of it to pick the screen to return to.
     */
    public static String login;
    String addDesription;
    int tabIndex;
    /**
     * Created only after a non-empty ad response, so it stays null otherwise; onDestroy checks for
     * that before cancelling.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_calls_list);
        customActiobar(getString(R.string.call_register));

        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        close_add = (Button) findViewById(R.id.close_add);

        login = getIntent().getStringExtra("login");

        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        // With no session id, the tabs and the ad request wait for SessionTimeout's login
        // callback. If that login fails, only a retry toast is shown and the screen stays without
        // tabs.
        if (Login.sessionId == null) {
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean result) {
                    if (result) {
                        setupViewPager(viewPager);
                        tabLayout = (TabLayout) findViewById(R.id.tabs);
                        // Tab labels come from the adapter's getPageTitle, so the adapter has to
                        // be set on the pager before setupWithViewPager links the tabs.
                        tabLayout.setupWithViewPager(viewPager);
                        getAddDetails();
                    } else
                        showToast(getResources().getString(R.string.try_again));
                }
            }, DrCallsList.this);
        }else{
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            getAddDetails();
        }

    }

    /**
     * Tab order follows the addFragment calls: position 0 is missed calls and position 1 is all
     * calls.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DrMissedVideoCalls(), getResources().getString(R.string.missed_calls));
        adapter.addFragment(new DrAllVideoCalls(), getResources().getString(R.string.all_calls));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists aligned by index. addFragment is the only way in, so
     * both lists always hold the same count and getPageTitle(i) matches getItem(i).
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

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The substrings are checked in this order, so a value containing both "superUser" and
            // "doctor" goes to the patients list. With no match, nothing is started and the screen
            // just finishes.
            case android.R.id.home:

                if (login.contains("superUser")) {
                    Intent intSuperuserDetail = new Intent(this, PatientsList.class);
                    startActivity(intSuperuserDetail);
                } else if (login.contains("doctor")) {
                    Intent intDoctorDetail = new Intent(this, DrMenu.class);
                    startActivity(intDoctorDetail);
                } else if (login.contains("patient")) {
                    Intent intPatientDetail = new Intent(this, PatientMenu.class);
                    startActivity(intPatientDetail);
                }
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // Ad Service
    public void getAddDetails() {

        // Every listener path dismisses this dialog. On success it is dismissed before parsing, so
        // a later JSON error still leaves it closed.
        showProgressDialog();

        // A fresh list on each call, so the adapter built below only sees ads from this response.
        adModelArrayList = new ArrayList<>();
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();

        VolleyGetArrayRequest stringRequest = new VolleyGetArrayRequest("https://dot.example/dot/api/ads/Doctor",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response.length() > 0) {
                            try {

                                // The raw array is stored application-wide before parsing, so it
                                // is kept even if a later entry fails to parse.
                                PregAppApplication.setAdvertisement(response);

                                dismissDialog();

                                JSONObject jsonObject;

                                // At most five ads are shown in the strip
                                for (int i = 0; i < 5 && i < response.length(); i++) {
                                    adModel = new AdModel();
                                    jsonObject = response.getJSONObject(i);

                                    // Without a "file" object the model's file name is left unset,
                                    // but adsUrl and adsDesc are still required. A missing one
                                    // throws and ends parsing before the adapter and timer are set
                                    // up.
                                    if (!jsonObject.isNull("file")) {
                                        jsonObject = jsonObject.getJSONObject("file");
                                        advertisementUrl = "https://dot.example/dot/file/" + jsonObject.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                    }

                                    // Re-read because jsonObject was replaced by the nested file
                                    // object above.
                                    jsonObject = response.getJSONObject(i);
                                    adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                                    adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                                    adModelArrayList.add(adModel);
                                }

                                advertisementStrip.setAdapter(new AdViewPagerAdapter(DrCallsList.this, adModelArrayList));
                                // Handler() binds to the thread running this callback, which is
                                // the main thread for Volley responses. That lets Update touch
                                // views even though the Timer fires on its own thread.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // Example with three ads: pages 0, 1 and 2 show on
                                        // successive ticks. On the fourth tick currentPage is 3,
                                        // so the close button appears and the strip returns to
                                        // page 0, leaving currentPage at 1.
                                        if (currentPage == adModelArrayList.size()) {
                                            close_add.setVisibility(View.VISIBLE);
                                            currentPage = 0;
                                        }
                                        advertisementStrip.setCurrentItem(currentPage++, true);
                                    }
                                };
                                swipeTimer = new Timer();
                                // The first tick comes after 2.5 seconds and then one every 2.5
                                // seconds, until onDestroy cancels the timer.
                                swipeTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 2500, 2500);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // An empty array is handled the same way as a failed request.
                            dismissDialog();
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showToast(getResources().getString(R.string.try_again));
            }
        });

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Update from being posted after the activity's views are gone.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same routing as the home button, so both exits land on the same screen for a given login
        // value.
        if (login.contains("superUser")) {
            Intent intSuperuserDetail = new Intent(this, PatientsList.class);
            startActivity(intSuperuserDetail);
        } else if (login.contains("doctor")) {
            Intent intDoctorDetail = new Intent(this, DrMenu.class);
            startActivity(intDoctorDetail);
        } else if (login.contains("patient")) {
            Intent intPatientDetail = new Intent(this, PatientMenu.class);
            startActivity(intPatientDetail);
        }
        finish();
        super.onBackPressed();

    }

}
