/*
 * Shows the patient's pregnancy summary: due date, week description and image, trimester and
 * greeting, plus a rotating advertisement strip. onCreate binds the views, reads opId and username
 * from the MyPref_Patient preferences and the due date from the cached profile. It then starts two
 * Volley GET requests on one lazily created queue and fills the ad pager from the cached
 * advertisement list. In both requests, an error reply from the server shows a server-down toast;
 * a failure with no reply logs in again once through SessionTimeout and repeats the request; a
 * second such failure shows a no-internet toast. A Timer moves the ad pager along until onDestroy
 * cancels it and stops the queue.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutPatient extends BaseActivityPatient implements View.OnClickListener {
    TextView headingText;
    TextView dueDateText;
    TextView headingTextDesc1;
    TextView progressBarText;
    ImageView headingDescriptionImage;
    LinearLayout tipofTheDay;
    CoordinatorLayout coordinatorLayout;
    ViewPager advertisementStrip;
    ImageLoader img;
    Button closeButton;
    Button close_ad;
    /**
     * Static, so the opId read by the latest onCreate is visible to other classes through
     * getCurrentOpId.
     */
    private static String patientsOPID;
    private static String teleMedicine_Id;
    String img_url;
    ImageButton tipButton;
    /**
     * Static and public: once the tip card is closed (value 1), every later instance of this
     * screen in the same process starts with the card hidden.
     */
    public static int tipLayoutClicked;
    String addsUrl;
    String addDesription;
    LinearLayout chat;
    LinearLayout videoCall;
    TextView progress_days_completed;
    TextView progress_days_text;
    TextView progress_days_left;
    TextView progress_days_left_text;
    /**
     * Static page index for the ad strip, so it carries over between instances of this activity
     * instead of restarting at 0.
     */
    private static int currentPage = 0;
    ArrayList<AdModel> adModelArrayList =  new ArrayList<>();
    AdModel adModel = new AdModel();
    LinearLayout EDD;
    String DueDate;
    String advertisementUrl;
    String userName;
    private RequestQueue requestQueue;
    private Timer timer;
    /**
     * One flag per request, limiting re-login retries to one in a row; each flag is cleared when
     * its request gets any response.
     */
    private boolean weeklyRetried, patientDataRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_patient);
        customActiobar(getString(R.string.mybaby));
        headingText = findViewById(R.id.headingText);
        dueDateText = findViewById(R.id.due_date_text);
        headingTextDesc1 = findViewById(R.id.headingTextDesc1);
        progress_days_completed = findViewById(R.id.progress_days_completed);
        progress_days_left = findViewById(R.id.progress_days_left);
        progressBarText = findViewById(R.id.progressBarText);
        progress_days_text = findViewById(R.id.progress_days_text);
        progress_days_left_text = findViewById(R.id.progress_days_left_text);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        headingDescriptionImage=(ImageView)findViewById(R.id.heading_description_image);
        advertisementStrip=(ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = findViewById(R.id.close_add);
        // The due-date line is looked up inside the due_text view, so dueDate refers to the copy
        // within that view.
        View  inflatedLayout= findViewById(R.id.due_text);
      TextView dueDate = inflatedLayout.findViewById(R.id.due_date_text);
        EDD = findViewById(R.id.Linear_layout_due_date);
        Typeface font2=Typeface.createFromAsset(getAssets(),"Montserrat_Light.otf");
        Typeface font4 = Typeface.createFromAsset(getAssets(),"Montserrat_Regular.otf");
        SharedPreferences preferences=getSharedPreferences("MyPref_Patient",MODE_PRIVATE);
        patientsOPID=preferences.getString("opId",null);
        headingTextDesc1.setTypeface(font2);
        headingTextDesc1.setTypeface(font2);
        headingTextDesc1.setMovementMethod(new ScrollingMovementMethod());
        headingTextDesc1.setScrollbarFadingEnabled(false);
        // Asking the parent not to intercept touches keeps the surrounding container from taking
        // the scroll gesture; returning false still lets the TextView handle the touch itself.
        headingTextDesc1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                headingTextDesc1.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        progress_days_completed.setTypeface(font4);
        progress_days_text.setTypeface(font2);
        progress_days_left.setTypeface(font4);
        progress_days_left_text.setTypeface(font2);
        tipofTheDay=(LinearLayout)findViewById(R.id.linearLayout_tip);
        tipButton=(ImageButton)findViewById(R.id.tip_background_image);
        closeButton = (Button) findViewById(R.id.close_button);
        tipofTheDay.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        EDD.setOnClickListener(this);
        tipButton.setOnClickListener(this);
        headingDescriptionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImage(img_url);

            }
        });
        if(tipLayoutClicked==1){
            tipofTheDay.setVisibility(View.GONE);
        }else{
            tipofTheDay.setVisibility(View.VISIBLE);
        }
        userName = preferences.getString("username",null);
        // The profile JSON is cached by PregAppApplication. dueDate is kept raw for the due-date
        // click and shown twice: as month over day, and as a converted full date. A missing key is
        // caught and leaves these texts unset.
        JSONObject details=PregAppApplication.getPatientProfileDetails();
        try {
            DueDate= details.getString("dueDate");
            String day = DateConverter.displayDay(details.getString("dueDate"));
            String month = DateConverter.displayMonth(details.getString("dueDate"));
            dueDateText.setText(month+"\n"+day);
            String due_date = DateConverter.dateConvert(DueDate);
            dueDate.setTextColor(getResources().getColor(R.color.blue));
            dueDate.setText("Expected Delivery Date: "+due_date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two network loads complete asynchronously and in either order; the ad strip is built
        // from cached data without waiting for them.
        displayWeeklyData();
        displayPatientData();
        getAddDetails();
        getAds();



    }
    /**
     * Shows the progress dialog, then fetches the current week's description and image path. The
     * full image URL goes into img_url, which the header-image click also uses, and the text and
     * image are displayed; every response path dismisses the dialog.
     */
    public void displayWeeklyData(){
        showProgressDialog();
        VolleyGetRequest request = new VolleyGetRequest("https://api.example/dot/api/patient/weeklyData", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing the flag on any response lets a later reply-less failure start a fresh
                // re-login attempt.
                weeklyRetried = false;
                try {
                    String success=response.getString("success");
                    String data=response.getString("data");
                    // success is compared as text, so only the exact string "true" counts; data is
                    // itself a JSON string and is parsed again here.
                    if(success.equals("true")){
                        JSONObject jsonObject=new JSONObject(data);
                        PatientModel patientModel=new PatientModel();
                        patientModel.setWeekId(jsonObject.getString("weekId"));
                        patientModel.setDescription(jsonObject.getString("description"));
                        img_url ="https://api.example/dot"+jsonObject.getString("imagePath");
                        displayWeekImage();
                        headingTextDesc1.setText(patientModel.getDescription());
                        dismissDialog();
                    } else {
                        dismissDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status; a
                // null one (no reply at all) is treated as a possibly expired session.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!weeklyRetried) {
                    // The flag is set before logging in, so a second reply-less failure falls
                    // through to the no-internet toast instead of looping; the request is repeated
                    // whatever result the login callback reports.
                    weeklyRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayWeeklyData();
                        }
                    }, AboutPatient.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }

        });

        RequestQueue queue = getRequestQueue();
        queue.add(request);
        // Volley retry policy arguments: an initial timeout of 0 ms, at most 1 retry, and a
        // backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1.0f));
    }

    /**
     * Loads img_url into the header image through ImageLoader, or shows the default picture when
     * the URL contains the text "null", as it does when the image path came back as JSON null. Any
     * exception is swallowed and leaves the image as it was.
     */
    public void displayWeekImage(){
        Log.d("TAG", "img_url: "+img_url);
        try {
            if(!img_url.contains("null")){
                img=new ImageLoader(AboutPatient.this);
                img.DisplayImage(img_url,headingDescriptionImage);
            }
            else
                headingDescriptionImage.setImageResource(R.mipmap.profile_pic);

        }catch (Exception e){}
    }
    /**
     * Fetches trimester, week-and-days, days and week, then sets the trimester label and the
     * greeting; a reply whose success is not "true", or a parse error, leaves the views unchanged.
     */
    public void displayPatientData(){
       VolleyGetRequest request = new VolleyGetRequest("https://api.example/dot/api/patient/patientdata", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                patientDataRetried = false;
                try {
                    String success=response.getString("success");
                    String data=response.getString("data");
                    if(success.equals("true")){
                        JSONObject jsonObject=new JSONObject(data);
                        PatientModel patientModel=new PatientModel();
                        patientModel.setTrimester(jsonObject.getString("trimester"));
                        patientModel.setWeekAndDays(jsonObject.getString("weekAndDays"));
                        patientModel.setDays(jsonObject.getString("days"));
                        patientModel.setWeek(jsonObject.getString("week"));
                        // The suffix is chosen from the trimester text: "1" gives "1st Trimester",
                        // "2" gives "2nd Trimester", and any other value, such as "3", takes "rd",
                        // giving "3rd Trimester".
                        if(patientModel.getTrimester().equals("1")){
                            progressBarText.setText(patientModel.getTrimester()+"st Trimester");
                        }
                        else if(patientModel.getTrimester().equals("2")){
                            progressBarText.setText(patientModel.getTrimester()+"nd Trimester");
                        }else{
                            progressBarText.setText(patientModel.getTrimester()+"rd Trimester");
                        }
                        // Combines the username read from preferences in onCreate with the
                        // server's week-and-days text exactly as received.
                        headingText.setText("Hello "+userName+" you are "+patientModel.getWeekAndDays()+" pregnant.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!patientDataRetried) {
                    patientDataRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayPatientData();
                        }
                    }, AboutPatient.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }

        });

        RequestQueue queue = getRequestQueue();
        queue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1.0f));

    }

    /**
     * Returns the opId most recently read from preferences by any instance of this activity; it is
     * null before the first onCreate or when the preference is absent.
     */
    public static String getCurrentOpId(){
        return patientsOPID;
    }

    @Override
    public void onClick(View v) {
        // Every click first checks connectivity; with no connection none of the actions run and a
        // snackbar is shown instead.
        NetworkConnectionDetector networkConnectionDetector=new NetworkConnectionDetector(this);
        if(networkConnectionDetector.isConnectingToInternet()) {
            switch (v.getId()) {
                // The tip card and its background image both open the tip screen, marked as a
                // patient login.
                case R.id.linearLayout_tip:
                    startActivity(new Intent(AboutPatient.this, TipofTheDay.class).putExtra("Login","Patient"));
                    break;
                case R.id.tip_background_image:
                    startActivity(new Intent(AboutPatient.this, TipofTheDay.class).putExtra("Login","Patient"));
                    break;
                case R.id.close_button:
                    // Records the close in the static flag as well, so the card stays hidden on
                    // later instances.
                    tipofTheDay.setVisibility(View.GONE);
                    tipLayoutClicked = 1;
                    break;
                case R.id.Linear_layout_due_date:
                    // DueDate is the raw profile value saved in onCreate, and the split below
                    // needs at least three dash-separated parts.
                    Intent i = new Intent(AboutPatient.this,PatCalendarEvent.class);
                    // the profile's year-month-day, handed on as day-month-year
                    String[] ymd = DueDate.split("-");
                    i.putExtra("DUE_DATE",ymd[2]+"-"+ymd[1]+"-"+ymd[0]);
                    startActivity(i);
                    break;
            }
        }else{
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
            snackbar.show();

            View view = snackbar.getView();
            // Restyles the snackbar's own message view: yellow text, centred horizontally.
            TextView txtv = (TextView) view.findViewById(R.id.snackbar_text);
            txtv.setTextColor(Color.YELLOW);
            txtv.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        }
    }

    public static String getTeleMedicine_Id() {
        return teleMedicine_Id;
    }

    /**
     * Only opens FullImageActivity with the given URL as an extra; the header-image click passes
     * img_url.
     */
    public void downloadImage(String img_url) {
        Log.d("Display Hos Info", "url: " + img_url);
        Intent in = new Intent(getApplicationContext(), FullImageActivity.class);
        in.putExtra("selected_gallery_image", img_url);
        startActivity(in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The action-bar home button closes this screen; any other item goes to the superclass.
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rebuilds the ad list from PregAppApplication's cached advertisement array, capped at the
     * first five entries: a feed of eight items gives five pages, and a null feed gives an empty
     * list. An entry's image URL is set only when it has a non-null file object. The method then
     * sets the adapter and starts the auto-advance timer.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        JSONArray feed = PregAppApplication.getAdvertisement();
        try {
            for(int i=0;feed != null && i<Math.min(5, feed.length());i++) {
                adModel = new AdModel();
                JSONObject feedObj = feed.getJSONObject(i);

                if(!feedObj.isNull("file")){
                    advertisementUrl="https://api.example/dot/file/"+feedObj.getJSONObject("file").getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                // adsUrl and adsDesc are required; a missing key throws JSONException, which ends
                // the loop and skips both the adapter and the timer setup.
                adModel.setAdsUrl(feedObj.getString("adsUrl"));
                adModel.setAdsDesc(feedObj.getString("adsDesc"));

                adModelArrayList.add(adModel);
            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(this,adModelArrayList));
            // The Handler is created on the main thread, so Update runs there and may touch the
            // pager; the Timer thread only posts to it.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps after the last page: with three ads, pages 0, 1 and 2 are shown, then
                    // currentPage reaches 3, the close-ad button appears and the strip goes back
                    // to page 0. Because of the post-increment, currentPage always holds the next
                    // page to show.
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            timer = new Timer();
            // First tick after 2500 ms, then one every 3500 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 3500);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the queue once per activity instance; both requests share it, and onDestroy stops
     * it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further page changes once the screen is gone; stopping the
        // queue halts its dispatchers, so queued requests are no longer processed.
        if (timer != null) {
            timer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
