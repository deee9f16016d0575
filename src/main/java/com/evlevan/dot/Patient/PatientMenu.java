/*
 * Patient home screen: it builds the menu tiles, a tips carousel and an ad strip, loads profile,
 * companion, relationship-type and account-status data from the backend with Volley, and routes
 * taps to other screens or to dialogs. Several request methods share one error pattern: an HTTP
 * error response shows a server-down toast, while a failure with no response triggers one
 * SessionTimeout re-login and a repeat of the same call. Each such method has its own retried
 * flag, which a success clears. Results go into PregAppApplication statics, SharedPreferences and
 * static fields of this class that other screens read through static getters. Two Timers post to
 * main-thread Handlers to turn the tips and ad pagers, and onDestroy cancels both.
 */
package com.evlevan.dot.Patient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.PatientModels.TipsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapterNew;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.common.TipsViewPagerAdpater;
import com.evlevan.dot.institutional.InstitutionalGroups;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements View.OnClickListener so that the tiles registered in onCreate all route to the single
 * onClick switch further down. The other views get their own anonymous listeners instead.
 */
public class PatientMenu extends BaseActivityPatient implements View.OnClickListener {
    ViewPager advertisementStrip, tips_Pager;
    SpringDotsIndicator dots;
    public static String status, muzixstatus;
    ImageView profile_button, tips_button, wallet_button;
    ImageView myGynec_button, notes_button, emr_button;
    ImageLoader img;
    Button close_add;
    ScrollView sv;
    TextView txtMuteIcon;
    ImageButton tipButton, stopMusic;
    public static int tipLayoutClicked;
    String userName, addDesription;
    /**
     * Labels of the settings list. settingsType dispatches on the chosen label's exact text, so
     * renaming an entry here without also changing the matching equals check there leaves that
     * entry doing nothing.
     */
    String[] value = {"Video List", "Change Password", "Change My Hospital", "Admin Help", "Doctor Notifications", "Notifications", "Pharmacy Chat List", "Labs Chat List", "Logout"};
    String[] valueHospitals = {"Hospitals & BabyStores", "Pharmacies & Labs"};
    private ImageView[] dots1;
    private LinearLayout dotsLayout;
    private int dotscount;
    TextView refer_friends, aboutUs, contactUs, terms_conditions, privacy_policy;
    ImageView see_less, seeall;
    RelativeLayout relativeLayout, relativeLayoutAll;
    AppCompatButton btnadminhelp, btndoctornotification, btnlabschatlist, btnpharmacychatlist, btnchangehospital, btnChangepswd, btnlogout, btnVideolist;
    /**
     * Next tip page index used by the tips auto-scroll runnable. It is static and not reset in
     * onCreate, so a recreated activity continues from the index it reached before.
     */
    private static int currentPageNew;
    private Handler handlerNew;
    int totalPages = 0;
    private Handler handling;
    ImageView about_button, settings_button, group_button, family_button, btnSharetoSocial;
    LinearLayout EMR, EDD;
    LinearLayout chat, videoCall;
    int currentPages = 1;


    /**
     * Next ad page index. onCreate resets it to 0, and the ad rotation runnable in getAddInfo
     * wraps it back to 0 once it reaches the ad count.
     */
    private static int currentPage;
    String advertisementUrl, addsUrl;
    String contentType;
    int millisec;
    /**
     * Static flags set by PatProfileDetails from the profile response, so other screens can read
     * them without holding this activity.
     */
    public static boolean packageOffer, purchasedOrder;
    JSONObject addImage;
    FrameLayout appointments_btn;
    public static String stringUserTypeID;
    RelativeLayout bottomlayout;
    RelativeLayout settings_layout;
    CoordinatorLayout coordinatorLayout;
    int current_page = 1;
    JSONObject profile_data;
    ImageView imgSOS;
    boolean isPregnant, isSelected;
    List<TipsModel> tipsList;
    LinearLayout tipofTheDay;
    SharedPreferences sharedPrefer;
    String statusAtcive;
    /**
     * Tile action waiting for a status answer. runStatusAction runs it at most once and clears it;
     * it is null when nothing is waiting.
     */
    Runnable onStatusLoaded;
    TextView imgNotifications, imgSettings, imgHome, imgDoctor, offers, headingText, headingTextDesc1, progressBarText, progress_days_completed, progress_days_left, progress_days_text, progress_days_left_text, tvSOS, notificationCount;
    boolean valueSettings = false;
    boolean muted = false;
    ProgressDialog pd;
    Calendar myCalendar;
    int year, month, day;
    /**
     * Defaults to this activity. showChangeDoctorDialogue can replace it with the activity it is
     * given, and the later dialogs, toasts and logout then use that activity.
     */
    Activity activity = this;
    String token;
    String gynec_registerKey;
    Button hospitals_button, dvReg_btn, closeButton;
    private Runnable Updating;
    private Runnable Update;
    Timer tipsSwipeTimer, adSwipeTimer;
    /**
     * One-shot guards for the re-login retry in the error listeners. Each is set before
     * SessionTimeout.Login so that a second connection failure shows the no-internet toast instead
     * of looping, and the next successful response clears it.
     */
    boolean tipsRetried, companionRetried, logoutRetried, gynecRetried, helpRetried, typesRetried;
    String patName;
    static PatientMenu pmenu;
    private static PatientMenu instance;
    private static String patientsOPID;
    private static String PatientId;
    private static String teleMedicine_Id;
    SharedPreferences prefs_details;
    String emergencyMobileNumber;
    String doctorLinked;
    String playstorelink;
    int regKey = 0;
    /**
     * Active ads rebuilt by getAddInfo. Both the ad pager adapter and the rotation runnable read
     * this list.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    String ReferralAmount;
    String URL_TO_SHARE = "https://play.google.com/store/apps/details?id=com.evlevan.dot";
    int notificationscount = 0;
    ArrayList<Integer> durations = new ArrayList<>();
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * Returns the static pmenu, which onCreate sets to the running activity. Before that it is
     * null, and this method then builds a bare PatientMenu with its constructor. That object is
     * not a started activity and has no views.
     */
    public static PatientMenu getPatientMenu() {
        if (pmenu == null) {
            pmenu = new PatientMenu();
        }
        return pmenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restarts the ad rotation from the first page each time the activity is created.
        currentPage = 0;
        handlerNew = new Handler();
        tipsList = new ArrayList<>();
        setContentView(R.layout.patient_menu);
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar_top);
        TextView myTitle = toolbar1.findViewById(R.id.toolbar_title);
        myTitle.setText(getString(R.string.home_page));

        setUpPatientBottomBar(activity);
        // pmenu is assigned before this call so that getPatientMenu() hands settingsType this
        // activity rather than constructing a new instance.
        pmenu = this;
        settingsType(getPatientMenu(), activity);

        instance = this;

        profile_button = findViewById(R.id.profile);
        tips_button = findViewById(R.id.tips);
        wallet_button = findViewById(R.id.wallet);
        myGynec_button = findViewById(R.id.mygynec);
        notes_button = findViewById(R.id.notes);
        emr_button = findViewById(R.id.emr);
        settings_button = findViewById(R.id.settings);
        about_button = findViewById(R.id.about);
        family_button = findViewById(R.id.family);
        group_button = findViewById(R.id.group);
        appointments_btn = findViewById(R.id.appointments);
        headingText = findViewById(R.id.headingText);
        offers = findViewById(R.id.offers);
        stopMusic = findViewById(R.id.stop_music);

        aboutUs = findViewById(R.id.about_us);
        contactUs = findViewById(R.id.contact_us);
        terms_conditions = findViewById(R.id.terms);
        privacy_policy = findViewById(R.id.privacy);
        refer_friends = findViewById(R.id.refer_friends);

        advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        close_add = findViewById(R.id.drdotclose_add);
        relativeLayout = findViewById(R.id.patrelative_layout);

        sv = findViewById(R.id.patscrollable_view);
        txtMuteIcon = findViewById(R.id.txticons);
        relativeLayoutAll = findViewById(R.id.main_layout);
        seeall = findViewById(R.id.see_all);
        see_less = findViewById(R.id.seeless);
        tips_Pager = findViewById(R.id.tips_viewpager);
        dots = findViewById(R.id.dots);
        dotsLayout = findViewById(R.id.layoutDots);
        settings_layout = findViewById(R.id.bottom_settings_layout);

        // Both calls are asynchronous. Their responses fill the tips pager and the cached profile
        // later, after onCreate has returned.
        displayAllTips();
        PatProfileDetails();

        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, Offers.class);
                startActivity(i);
            }
        });

        // Shows the extra tiles and the referral text, and swaps the see-all icon for the see-less
        // icon.
        seeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutAll.setVisibility(View.VISIBLE);
                tips_button.setVisibility(View.VISIBLE);
                wallet_button.setVisibility(View.VISIBLE);
                seeall.setVisibility(View.GONE);
                see_less.setVisibility(View.VISIBLE);
                refer_friends.setVisibility(View.VISIBLE);

            }
        });

        see_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutAll.setVisibility(View.GONE);
                tips_button.setVisibility(View.GONE);
                wallet_button.setVisibility(View.GONE);
                seeall.setVisibility(View.VISIBLE);
                refer_friends.setVisibility(View.GONE);

            }
        });

        // Toggles between muting and unmuting the device music stream and swaps the icon's bottom
        // drawable to match. muted starts as false, so the first tap mutes.
        txtMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!muted) {

                    muted = true;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.mute, null));
                    mute();

                } else {

                    muted = false;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.sound, null));
                    unmute();

                }

            }
        });

        // Returning true consumes every touch and stops manual swiping. Only the timer started in
        // getAddInfo changes the ad page.
        advertisementStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });

        // Closing the ads hides the strip and sets the scroll view's bottom margin to 5 pixels so
        // the menu uses the freed space. It also mutes the music stream and shows the full menu,
        // with both the see-all and see-less icons hidden.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                params.setMargins(0, 0, 0, 5);
                sv.setLayoutParams(params);
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);

                relativeLayoutAll.setVisibility(View.VISIBLE);
                tips_button.setVisibility(View.VISIBLE);
                wallet_button.setVisibility(View.VISIBLE);
                seeall.setVisibility(View.GONE);
                see_less.setVisibility(View.GONE);
                refer_friends.setVisibility(View.VISIBLE);

            }
        });

        imgSOS = findViewById(R.id.sos);
        btnSharetoSocial = findViewById(R.id.sharetosocial);
        notificationCount = findViewById(R.id.notification_count);
        // Fetches the messaging token asynchronously. On failure token stays null, and appLogout
        // sends whatever value token holds at the moment it runs.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                token = task.getResult();
            }
        });
        prefs_details = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        // MyPref_Patient supplies the greeting name and the referral amount, plus the ids that the
        // static getters return. Without a saved name the greeting falls back to "Patient".
        userName = prefs_details.getString("username", null);
        ReferralAmount = prefs_details.getString("referrelAmount", null);
        Log.d("referralamn", "" + ReferralAmount);
        Log.d("patname", " " + userName);
        if (userName != null) {
            headingText.setText(getResources().getString(R.string.welcome) + " " + userName);
        } else {
            headingText.setText(getResources().getString(R.string.welcome) + " Patient");
        }

        // These are static, so getCurrentOpId and getCurrentPatientId return them to other
        // screens. They stay null until the first onCreate has read them.
        patientsOPID = prefs_details.getString("opId", null);
        PatientId = prefs_details.getString("PatientId", null);
        Log.d("test","OP ID is :  "+patientsOPID);
        doctorLinked = prefs_details.getString("Linked", null);
        patName = prefs_details.getString("username", "");
        emergencyMobileNumber = prefs_details.getString("emergencyContactNumber", null);

        myCalendar = Calendar.getInstance();
        year = myCalendar.get(Calendar.YEAR);
        month = myCalendar.get(Calendar.MONTH);
        day = myCalendar.get(Calendar.DAY_OF_MONTH);

        SharedPreferences profilePref = getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
        // Read once here. It decides between DoctorsList and MyGynec on the doctor tile, and
        // whether the video list opens or a notice is shown.
        isSelected = profilePref.getBoolean("isDoctorSelected", false);

        // Companion members and relationship types are cached in PregAppApplication for other
        // screens. onResume reloads the members but not the types.
        getAllCompanionMembers();
        getCompanionTypes();

        InputFilter filterEmail = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String pattern = "[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*";

                for (int i = start; i < end; i++) {
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(String.valueOf(source.charAt(i)));

                    if (!m.matches())
                        return "";
                }

                return null;
            }
        };

        // These tiles share the onClick below, which checks connectivity and the session before
        // acting on the view id.
        profile_button.setOnClickListener(this);
        myGynec_button.setOnClickListener(this);
        wallet_button.setOnClickListener(this);

        tips_button.setOnClickListener(this);
        notes_button.setOnClickListener(this);
        emr_button.setOnClickListener(this);
        about_button.setOnClickListener(this);
        imgSOS.setOnClickListener(this);
        appointments_btn.setOnClickListener(this);
        family_button.setOnClickListener(this);
        group_button.setOnClickListener(this);

        btnSharetoSocial.setOnClickListener(this);
        settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsType();
            }
        });
        SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String userType = pref.getString("USER_TYPE", "Patient");

        // With no patientType in the cached profile, the type id defaults to "1". The value then
        // chooses whether the group tile or the family tile is shown.
        profile_data = PregAppApplication.getPatientProfileDetails();
        if (!profile_data.isNull("patientType")) {
            try {
                JSONObject patientType_json = profile_data.getJSONObject("patientType");
                stringUserTypeID = patientType_json.getString("typeId");
                Log.d("typeId", "is " + stringUserTypeID);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            stringUserTypeID = "1";
            Log.d("typeId", "is " + stringUserTypeID);

        }


        // Only "2" shows the group tile; any other id shows the family tile instead. At most one
        // of the two is visible.
        if (stringUserTypeID.equals("2")) {
            group_button.setVisibility(View.VISIBLE);
            family_button.setVisibility(View.GONE);
        } else {
            family_button.setVisibility(View.VISIBLE);
            group_button.setVisibility(View.GONE);
        }
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyPolicy();
            }
        });
        terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsandConditions();
            }
        });
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUs();
            }
        });
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactUs();
            }
        });

        // The amount comes from the referrelAmount preference read above and is inserted as the
        // text stands.
        refer_friends.setText("Refer Friends & get Rs." + ReferralAmount + "/- \nadded to your wallet.");
        Log.d("newrefferal", "is " + ReferralAmount);

        refer_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PatientMenu.this, PatientsReferActivity.class);
                startActivity(i);
            }
        });


        // Starts loading the ads. onResume calls it again right after, on first start as well.
        getAddInfo();

    }

    /**
     * Loads page current_page, with a page size of 10, from the testimonials list and appends the
     * active entries to tipsList, which onCreate creates once. It then rebuilds the pager and
     * starts its auto-scroll timer. totalPages is stored from the response, but it only appears in
     * the log here.
     */
    public void displayAllTips() {
        showProgressDialog();
        Log.d("Tip of the day", " current_page: " + "DisplayCalled");
        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/testimonials/pageList?pageNumber=" + current_page + "&pageSize=10",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tipsRetried = false;
                        Log.d("tipsres", "is " + response);
                        // An empty response object is ignored. Parsing only starts when the object
                        // has at least one key.
                        if (response.length() > 0) {

                            try {
                                JSONArray content = response.getJSONArray("content");
                                totalPages = response.getInt("totalPages");
                                if (content.length() > 0) {
                                    for (int i = 0; i < content.length(); i++) {
                                        TipsModel tipsModel = new TipsModel();
                                        JSONObject jsonObject = content.getJSONObject(i);
                                        JSONObject statusObject = jsonObject.getJSONObject("status");
                                        String status = statusObject.getString("status");
                                        // Only tips whose status object reads exactly "Active" are
                                        // kept. The server's imagePath is appended to the backend
                                        // base address to form the full image URL.
                                        if (status.equals("Active")) {
                                            tipsModel.setTipHeading(jsonObject.getString("heading"));
                                            tipsModel.setTipDescription(jsonObject.getString("description"));
                                            String imagePath = jsonObject.getString("imagePath");
                                            tipsModel.setImagePath("https://backend.example/app" + imagePath);
                                            tipsList.add(tipsModel);
                                        }
                                    }
                                    // A new adapter is built over the whole list on each response,
                                    // and the dots indicator is bound to the pager again so its
                                    // count matches.
                                    TipsViewPagerAdpater tipsViewPagerAdpater = new TipsViewPagerAdpater(tipsList, PatientMenu.this);
                                    tips_Pager.setAdapter(tipsViewPagerAdpater);
                                    dots.setViewPager(tips_Pager);
                                    dismissDialog();

                                    // Auto-scrolls the tips pager every 5 seconds
                                    final Handler handler = new Handler();
                                    // The index wraps before the pager moves. With 3 tips it shows
                                    // pages 0, 1 and 2, then resets to 0. The post-increment
                                    // leaves currentPageNew holding the next page to show.
                                    final Runnable Update = new Runnable() {
                                        public void run() {
                                            if (currentPageNew == tipsList.size()) {
                                                currentPageNew = 0;
                                            }
                                            tips_Pager.setCurrentItem(currentPageNew++, true);
                                        }
                                    };
                                    tipsSwipeTimer = new Timer();
                                    // A Timer runs on its own background thread, so it only posts
                                    // Update to the Handler created here on the main thread, where
                                    // the pager may be changed. A delay of 0 and a period of 5000
                                    // ms give one move at once and then one every 5 seconds.
                                    tipsSwipeTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            handler.post(Update);
                                        }
                                    }, 0, 5000);


                                } else {
                                    dismissDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                            }
                            Log.d("Tips", "totalPages: " + totalPages);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status, and a
                // server-down toast is shown. With no response, the first failure logs in again
                // through SessionTimeout and calls this method again. A second failure before any
                // success shows the no-internet toast.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!tipsRetried) {
                    tipsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayAllTips();
                        }
                    }, PatientMenu.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        // Sets a zero initial timeout with Volley's default retry count and backoff multiplier.
        // The same policy is used by the other calls that set one.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * Shows a material tap-target prompt around the view with the given id, using fixed texts,
     * colour and icon. The state-change callback is empty, so nothing follows when the prompt
     * closes.
     */
    public void SpotLight(int id) {

        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(id)
                .setPrimaryText("Message")
                .setSecondaryText("second message")
                .setBackgroundColour(getResources().getColor(R.color.button_color_new))
                .setIconDrawable(getResources().getDrawable(R.drawable.spotlightsample_new))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                    }
                })
                .show();
    }


    /**
     * Fetches the detail lists and stores the data object through
     * PregAppApplication.setRelationshipType. success is read with getString and compared to
     * "true", which matches both a JSON string and a JSON boolean, because org.json converts the
     * boolean to text.
     */
    private void getCompanionTypes() {
        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/getDetails",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        typesRetried = false;
                        try {
                            Log.d("responsexyz", String.valueOf(response));
                            if (response.getString("success").equals("true")) {
                                JSONObject data = response.getJSONObject("data");
                                PregAppApplication.setRelationshipType(response.getJSONObject("data"));

                            } else {

                                showToast(response.getString("message"));
                            }
                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!typesRetried) {
                    typesRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getCompanionTypes();
                        }
                    }, PatientMenu.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Gets all companion members and groups of the patient.
     */
    private void getAllCompanionMembers() {

        // Unlike getCompanionTypes, this method reads success with getBoolean. The data object,
        // its patients array and its groups array are stored one after another. If patients or
        // groups is missing, a JSONException is raised after the earlier parts have already been
        // stored.
        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/patient/getPatientsList",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        companionRetried = false;
                        try {
                            Log.d("response", String.valueOf(response));
                            if (response.getBoolean("success")) {
                                PregAppApplication.setCompanionMemData(response.getJSONObject("data"));
                                PregAppApplication.setPatientsData(response.getJSONObject("data").getJSONArray("patients"));
                                PregAppApplication.setGroupsData(response.getJSONObject("data").getJSONArray("groups"));

                            } else {

                                showToast(response.getString("message"));
                            }
                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!companionRetried) {
                    companionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getAllCompanionMembers();
                        }
                    }, PatientMenu.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Asks the server for the account status, keeps it in statusAtcive and saves it under statuses
     * in statusPref. Success, a parse failure and a network error all end in runStatusAction. A
     * waiting tile action therefore still runs, and it then sees the new status, the old one, or
     * null. This method has no re-login retry.
     */
    private void getStatusState() {

        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/patient/getStatus",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response123", response.toString());
                        try {
                            statusAtcive = response.getString("data");
                            Log.d("statusac", "is " + statusAtcive);
                            sharedPrefer = getSharedPreferences("statusPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPrefer.edit();
                            edit.putString("statuses", statusAtcive);
                            // commit writes synchronously, so the saved status is on disk before
                            // the waiting tile action runs.
                            edit.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runStatusAction();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                runStatusAction();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
    }

    /** Runs the tap that waited for the first status answer. */
    private void runStatusAction() {
        // The field is cleared before the action runs, so each pending action runs at most once.
        // This holds even though both onClick and the response listeners call this method.
        Runnable action = onStatusLoaded;
        onStatusLoaded = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Fetches the admin message and, when success is "true", shows it in a dialog. The dialog's
     * second button opens DailyNotifications. The progress dialog is dismissed only on that
     * success path, and the error listener does nothing.
     */
    private void getNotification() {
        showProgressDialog();
        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/patient/notif",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("success").equals("true")) {
                                dismissDialog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(PatientMenu.this, R.style.MyAlertDialogStyle);
                                builder.setTitle("Message");
                                JSONObject dataObj = response.getJSONObject("data");
                                String message = dataObj.getString("adminMessageText");
                                builder.setMessage(message);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("Show Notifications", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(PatientMenu.this, DailyNotifications.class));
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);


    }

    /**
     * Null until onCreate has read opId from MyPref_Patient. The field is static, so the value is
     * held for the whole process rather than per activity instance.
     */
    public static String getCurrentOpId() {
        return patientsOPID;
    }

    public static String getCurrentPatientId() {
        return PatientId;
    }

    /**
     * Back sends the user to the launcher home screen instead of finishing this activity, so the
     * menu stays alive in the background task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mom_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action item is consumed without doing anything; every other item goes to
        // the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked first, then Login.sessionId. With no session the tap is not
        // carried out: sessionLogin is started, and the user has to tap again after it completes.
        if (new NetworkConnectionDetector(this).isConnectingToInternet()) {
            if (Login.sessionId != null) {
                switch (view.getId()) {
                    case R.id.profile:
                        startActivity(new Intent(this, PatProfile.class));
                        break;

                    case R.id.mygynec:
                        Log.d("test", "val is : " + isSelected + "': ");
                        // The action is stored rather than run, and then the status is requested.
                        // If a status is already known from an earlier call, the action runs at
                        // once and is cleared, so the later response finds nothing pending. On a
                        // first tap with a null status, the action waits for the response. An
                        // Active status opens DoctorsList when no doctor is selected and MyGynec
                        // when one is. Anything else shows the pending-approval alert.
                        onStatusLoaded = new Runnable() {
                            @Override
                            public void run() {
                                if (statusAtcive != null) {
                                    if (statusAtcive.equals("Active")) {
                                        if (!isSelected) {
                                            startActivity(new Intent(PatientMenu.this, DoctorsList.class));
                                        } else {
                                            startActivity(new Intent(PatientMenu.this, MyGynec.class));
                                        }
                                    } else {
                                        ShowAlert();
                                    }
                                } else {
                                    ShowAlert();
                                }
                            }
                        };
                        getStatusState();
                        if (statusAtcive != null) {
                            runStatusAction();
                        }
                        break;
                    case R.id.emr:
                        startActivity(new Intent(this, PatElectronicMedicalRecords.class));
                        break;

                    case R.id.sos:
                        // The emergency number is read from preferences at tap time rather than
                        // from the copy cached in onCreate, so a number saved after the menu
                        // opened is still used.
                        String EmergencyNumber = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("emergencyContactNumber", null);
                        if (EmergencyNumber != null) {
                            chooseSosAction(EmergencyNumber);
                        } else {
                            emergencyAlert(getResources().getString(R.string.contact_alert));
                        }

                        break;

                    case R.id.sharetosocial:
                        // The share text is built from firstName and registerKey in
                        // PatProfilePref. Both default to an empty string when not saved. It is
                        // sent to the system share chooser as plain text.
                        SharedPreferences pref = getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
                        String providerKey = pref.getString("registerKey", "");
                        String name = pref.getString("firstName", "");
                        String shareText = "MY " + name + " HAS SET UP HIS/HER DIGITAL CLINIC. TO CONNECT WITH HIM PLEASE CLICK ANDROID LINK:"
                                + URL_TO_SHARE + " AND REGISTER WITH BY USING HER/HIS KEY ##" + providerKey;
                        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                        break;


                    case R.id.tips:
                        startActivity(new Intent(this, TipofTheDay.class).putExtra("Login", "Patient"));
                        break;


                    case R.id.wallet:
                        // Same deferred pattern as the doctor tile. Before the wallet screen
                        // starts, "activity" is set to "patientMenuScreen" in the btnintent
                        // preferences with a synchronous commit.
                        onStatusLoaded = new Runnable() {
                            @Override
                            public void run() {
                                if (statusAtcive != null) {
                                    if (statusAtcive.equals("Active")) {
                                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("btnintent", Context.MODE_PRIVATE);
                                        Intent walletIntent = new Intent(PatientMenu.this, PaytmActivity.class);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("activity", "patientMenuScreen");
                                        editor.commit();
                                        startActivity(walletIntent);
                                    } else {
                                        ShowAlert();
                                    }
                                } else {
                                    ShowAlert();
                                }
                            }
                        };
                        getStatusState();
                        if (statusAtcive != null) {
                            runStatusAction();
                        }
                        break;

                    case R.id.notes:
                        startActivity(new Intent(this, PatNotes.class));
                        break;

                    case R.id.about:
                        startActivity(new Intent(this, Offers.class));
                        break;

                    case R.id.appointments:
                        startActivity(new Intent(this, PatAppointmentList.class));
                        break;

                    case R.id.family:
                        startActivity(new Intent(this, CompanionMemActivity.class));
                        break;

                    case R.id.group:

                        startActivity(new Intent(this, InstitutionalGroups.class));
                        break;

                }
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * ACTION_VIEW on an sms URI opens a messaging app addressed to the number. ACTION_DIAL only
     * fills in the dialer without placing the call, so neither path needs the SMS or call
     * permission.
     */
    public void chooseSosAction(final String number) {
        final String[] actions = {"Message", "Call"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the tapped index back to its label. The checks compare against the same
                // literals as the actions array, so the two must change together.
                String choice = Arrays.asList(actions).get(which);
                if (choice.equals("Message")) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
                    startActivity(smsIntent);
                } else if (choice.equals("Call")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                    startActivity(intent);
                }

            }
        });
        builder.create().show();

    }

    /**
     * Matching uses contains, so any status text holding the word matches, and Pending is tested
     * first. With i equal to 0, Accepted opens MyGynec and Rejected shows a change-doctor notice.
     * With any other i, both of those open the change-hospital dialog. A status with none of the
     * three words does nothing.
     */
    public void getstatus_gynec(String status, int i) {
        if (status.contains("Pending")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage("Your request has to be Accepted by the Doctor to Proceed further");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (status.contains("Accepted")) {
            if (i == 0) {
                startActivity(new Intent(this, MyGynec.class));
            } else {
                showChangeDoctorDialogue(activity);
            }
        } else if (status.contains("Rejected")) {
            if (i == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("Please Change Your Doctor");
                builder.setMessage(" Your request has been rejected by the Doctor." + "Please request another doctor under Settings --> Change My Gynec");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                showChangeDoctorDialogue(activity);
            }
        }
    }

    public static String getTeleMedicine_Id() {
        return teleMedicine_Id;
    }

    /**
     * Replaces the activity field with the given activity. changeGynec and a later appLogout then
     * use that activity for dialogs, toasts and preferences.
     */
    public void showChangeDoctorDialogue(final Activity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);

        // EditText for the new hospital register key
        LinearLayout lila1 = new LinearLayout(activity);
        lila1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(50, 10, 50, 10);
        final EditText edittext = new EditText(activity);
        lila1.addView(edittext, lparams);
        builder.setView(lila1);
        edittext.setPadding(10, 10, 10, 10);

        edittext.setHintTextColor(activity.getResources().getColor(R.color.text_color));
        String theme;
        SharedPreferences pref = activity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        theme = pref.getString("Theme", "Preg_Theme");
        // The text colour follows the Theme saved in LoginPref, which defaults to Preg_Theme. Any
        // other theme value gets the accent colour.
        if (theme.equals("Preg_Theme")) {
            edittext.setTextColor(activity.getResources().getColor(R.color.primary_darklight));
        } else {
            edittext.setTextColor(activity.getResources().getColor(R.color.gynecColorAccent));
        }
        edittext.setBackground(activity.getResources().getDrawable(R.drawable.custom_edittext));
        edittext.setVisibility(View.GONE);
        builder.setMessage("Change My Hospital");
        edittext.setVisibility(View.VISIBLE);
        edittext.setHint("Enter new Hospital Register key");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

        // The positive button is overridden so the dialog stays open on empty input
        Button positiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton only returns the button after show(), which is why the listener is attached
        // here rather than on the builder. Only an empty string is rejected; whitespace passes and
        // is sent as the key.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flags = true;
                if (edittext.getText().toString().length() == 0) {
                    Toast.makeText(activity, "Please enter Register Key", Toast.LENGTH_LONG).show();
                    flags = false;
                } else {
                    gynec_registerKey = edittext.getText().toString();
                    changeGynec();
                }
                if (flags)
                    mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the value labels as a list and dispatches on the exact text of the chosen label. The
     * replace on value[1] changes the shared array in place, so its effect lasts for later calls.
     * It only alters an entry that contains "Switch to Preg".
     */
    public void settingsType() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String userType = pref.getString("USER_TYPE", "Patient");
        if (userType.equals("Patient")) {
            value[1] = value[1].replace("Switch to Preg","Switch to Gynec");
        }
        builder.setItems(value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String choice = Arrays.asList(value).get(which);

                if (choice.equals("Change Password")) {
                    changePassword();
                } else if (choice.equals("Switch to Preg")) {

                    // The picker starts at myCalendar's date. Its maximum is now plus 60*60*1000 =
                    // 3,600,000 ms, one hour ahead, so today can still be picked and later days
                    // are blocked. The chosen date goes to duedate.
                    DatePickerDialog calendar = new DatePickerDialog(PatientMenu.this, android.R.style.Theme_Material_Light_Dialog, duedate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    calendar.setTitle("Select First Date Of Last Period.");
                    calendar.getDatePicker().setMaxDate(System.currentTimeMillis()+(60*60*1000));
                    calendar.show();

                } else if (choice.equals("Switch to Gynec")) {
                    SwitchUser("preg", "");
                } else if (choice.equals("Video List")) {
                    // The video call list opens only if isDoctorSelected was true when onCreate
                    // read it; otherwise a notice is shown. videoList below applies the same check
                    // from any given activity.
                    if (isSelected) {
                        Intent Calllist = new Intent(PatientMenu.this, DrCallsList.class);
                        Calllist.putExtra("login", "patient");
                        startActivity(Calllist);
                    } else {
                        AlertDialog.Builder videoCall = new AlertDialog.Builder(PatientMenu.this, R.style.MyAlertDialogStyleRegistration);
                        videoCall.setCancelable(false);
                        videoCall.setMessage("The Gynec you have recommended to Doctor is yet to be registered. You can change the doctor in Settings.");
                        videoCall.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        videoCall.create().show();
                    }

                } else if (choice.equals("Doctor Notifications")) {
                    Intent newNotification = new Intent(PatientMenu.this, DailyNotifications.class);
                    startActivity(newNotification);
                } else if (choice.equals("Notifications")) {
                    Intent newNotification = new Intent(PatientMenu.this, AdminNotifications.class);
                    startActivity(newNotification);
                } else if (choice.equals("Pharmacy Chat List")) {
                    Intent pharmacyList = new Intent(PatientMenu.this, PharmacyLabChatList.class);
                    pharmacyList.putExtra("type", "Pharmacy");
                    startActivity(pharmacyList);
                } else if (choice.equals("Labs Chat List")) {
                    Intent labsList = new Intent(PatientMenu.this, PharmacyLabChatList.class);
                    labsList.putExtra("type", "Lab");
                    startActivity(labsList);
                } else if (choice.equals("Logout")) {
                    // Logout, Change My Hospital and Admin Help receive the activity field, which
                    // an earlier showChangeDoctorDialogue call may have replaced.
                    logoutAlert(activity);
                } else if (choice.equals("Change My Hospital")) {
                    showChangeDoctorDialogue(activity);
                } else if (choice.equals("Admin Help")) {
                    adminHelp(activity);

                }
                else if (choice.equals("Admin Helps")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PatientMenu.this, R.style.MyAlertDialogStyleRegistration);
                    LinearLayout lila1 = new LinearLayout(PatientMenu.this);
                    lila1.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(50, 10, 50, 10);
                    final EditText edittext = new EditText(PatientMenu.this);
                    lila1.addView(edittext, lparams);
                    alert.setView(lila1);
                    edittext.setPadding(10, 10, 10, 10);
                    edittext.setInputType(InputType.TYPE_CLASS_PHONE);
                    edittext.setHintTextColor(PatientMenu.this.getResources().getColor(R.color.text_color));
                    String theme;
                    SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                    theme = pref.getString("Theme", "Preg_Theme");
                    if (theme.equals("Preg_Theme")) {
                        edittext.setTextColor(PatientMenu.this.getResources().getColor(R.color.primary_darklight));
                    } else {
                        edittext.setTextColor(PatientMenu.this.getResources().getColor(R.color.gynecColorAccent));
                    }
                    edittext.setBackground(PatientMenu.this.getResources().getDrawable(R.drawable.custom_edittext));
                    edittext.setHint("Enter Your Phone Number");
                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    alert.setMessage("Admin Help");

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

                    final AlertDialog mAlertDialog = alert.create();
                    mAlertDialog.show();

                    // The positive button is overridden so the dialog stays open on empty input
                    Button positiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean flags = true;
                            if (edittext.getText().toString().length() == 0) {
                                PatientMenu.this.showToast("Please enter Mobile Number");
                                flags = false;
                            } else {
                                gynec_registerKey = edittext.getText().toString();
                                adminHelp(activity);
                            }
                            if (flags)
                                mAlertDialog.dismiss();
                        }
                    });

                }

            }

        });
        builder.create().show();
    }

    private void updateDateLabel() {
        // Formats the picked date as two-digit day, two-digit month and four-digit year, separated
        // by slashes. Locale.US keeps the digits independent of the device locale. The result is
        // passed to SwitchUser as the last date.
        SwitchUser("gynec", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener duedate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is stored
            // unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateLabel();
        }
    };

    /**
     * For "preg" the change-type POST carries no lastDate. For any other user value, the date is
     * appended as the lastDate query value without encoding. The body is an empty JSON object in
     * both cases.
     */
    private void SwitchUser(final String user, String lastDate) {
        showProgressDialog();
        String URL;
        if (!user.equals("preg"))
            URL = "https://backend.example/app/api/patient/changeType?lastDate=" + lastDate;
        else URL = "https://backend.example/app/api/patient/changeType";
        VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, URL,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", String.valueOf(response));
                        dismissDialog();

                        if (response.length() > 0) {

                            try {
                                // On success this clears the saved name, password, user type,
                                // messaging id and username. "preg" selects Gynec_Theme and
                                // anything else selects Preg_Theme. It then drops the session and
                                // returns to Login with CLEAR_TOP, finishing this screen. A
                                // success value other than "true" is only logged.
                                if (response.getString("success").equals("true")) {
                                    PatientMenu.this.showToast("Switched User Successfully. Please Re-login.");
                                    SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                                    SharedPreferences pref1 = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    SharedPreferences.Editor editor1 = pref1.edit();
                                    editor.putString("USER_NAME", null);
                                    editor.putString("PASSWORD", null);
                                    editor.putString("USER_TYPE", null);
                                    editor.putString("FireBaseRegisterId", null);
                                    editor1.putString("username", null);
                                    if (user.equals("preg")) {
                                        editor.putString("Theme", "Gynec_Theme");
                                    } else {
                                        editor.putString("Theme", "Preg_Theme");
                                    }
                                    editor.commit();
                                    editor1.commit();
                                    Login.sessionId = null;
                                    PatChatting.isCanceled = true;
                                    Intent i = new Intent(PatientMenu.this, Login.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();

                                } else {
                                    Log.d("Login", "Response Empty");
                                    dismissDialog();
                                }
                            } catch (JSONException e) {
                                dismissDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts the messaging token as firebaseRegisterId and sets the session cookie by hand in
     * getHeaders. If token is still null, org.json's put removes the key, so the body becomes an
     * empty object. No progress dialog is shown for this call.
     */
    public void appLogout(final Activity activity) {
        JSONObject json_obj_register = new JSONObject();
        try {
            json_obj_register.put("firebaseRegisterId", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.d("test", "json obj for logout is :  " + json_obj_register);
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew(Request.Method.POST, "https://backend.example/app/appLogout",
                json_obj_register,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        logoutRetried = false;
                        if (response.length() > 0) {

                            try {

                                Log.d("test", "res is " + response);

                                if (response.getString("success").equals("true")) {

                                    // Wipes credentials, ids and the cached doctor profile fields
                                    // across LoginPref, MyPref_Patient, PatProfilePref and
                                    // MyPrefs1. It also resets the tip flag, the companion names,
                                    // the session id and the chat flag. Each editor is committed
                                    // synchronously before Login is opened and this screen
                                    // finishes.
                                    PatientMenu.tipLayoutClicked = 0;
                                    SharedPreferences pref = activity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                                    SharedPreferences pref1 = activity.getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
                                    SharedPreferences pref2 = activity.getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    SharedPreferences.Editor editor1 = pref1.edit();
                                    SharedPreferences.Editor editor2 = pref2.edit();
                                    editor.putString("USER_NAME", null);
                                    editor.putString("PASSWORD", null);
                                    editor.putString("OTP", null);
                                    editor.putString("USER_TYPE", null);
                                    editor.putString("FireBaseRegisterId", null);
                                    editor1.putString("username", null);
                                    editor1.putString("opId", null);
                                    editor1.putString("PatientId", null);
                                    editor1.putString("email", null);
                                    editor2.putString("providerId", null);
                                    editor2.putString("firstName", null);
                                    editor2.putString("registerKey", null);
                                    editor2.putString("profilePictureFile", null);
                                    editor2.putString("videoCharges", null);
                                    editor2.putString("reviewCharges", null);
                                    editor2.putString("followUpCharges", null);
                                    editor2.putString("appointmentMorningStartTime", null);
                                    editor2.putString("appointmentMorningEndTime", null);
                                    editor2.putString("appointmentEveningStartTime", null);
                                    editor2.putString("appointmentEveningEndTime", null);
                                    editor2.putString("detailedProfile", null);
                                    editor2.putBoolean("isDoctorSelected", false);
                                    PatElectronicMedicalRecords.ComapanionNames = null;
                                    editor.commit();
                                    editor1.commit();
                                    editor2.commit();
                                    SharedPreferences groupPref = activity.getSharedPreferences("MyPrefs1", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor3 = groupPref.edit();
                                    editor3.putString("branchname", null);
                                    editor3.putLong("branchID", 0);
                                    editor3.commit();
                                    Login.sessionId = null;
                                    PatChatting.isCanceled = true;
                                    Intent i = new Intent(activity, Login.class);
                                    activity.startActivity(i);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PatientMenu.this.finish();

                                } else {
                                    Log.d("Login", "Response Empty");
                                }
                            } catch (JSONException e) {

                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;

                // Same one-shot re-login retry as the other calls, guarded by logoutRetried. The
                // retry repeats the logout with the same activity.
                if (response != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!logoutRetried) {
                    logoutRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            appLogout(activity);
                        }
                    }, activity);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends JSON content-type and accept headers and passes Login.sessionId as the
                // Cookie header. The call therefore relies on the session captured at login, or on
                // the one restored by the retry.
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                headers.put("Cookie", Login.sessionId);
                return headers;
            }

        };
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
    }

    /**
     * Non-cancelable dialog for the static privacy text; only its Ok button closes it.
     */
    public void privacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.privacyPolicy);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same non-cancelable pattern as privacyPolicy, showing the terms text.
     */
    public void termsandConditions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.terms_conditions);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first start, so the ads and profile requests
        // from onCreate are sent a second time on launch. The status request here also runs any
        // tile action that is still waiting.
        getStatusState();
        getAllCompanionMembers();
        getAddInfo();
        PatProfileDetails();
        SharedPreferences pref1 = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        // Re-reads the name so that a change saved on another screen shows in the greeting after
        // returning.
        userName = pref1.getString("username", null);


        if (userName != null) {
            headingText.setText(getResources().getString(R.string.welcome) + " " + userName);
        } else {
            headingText.setText(getResources().getString(R.string.welcome) + " Patient");
        }

    }

    /**
     * Same non-cancelable pattern, showing the about text.
     */
    public void aboutUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.about);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same non-cancelable pattern, showing the contact text.
     */
    public void contactUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.contact);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends gynec_registerKey, set by the change-hospital dialog, as registerKey. It uses its own
     * ProgressDialog pd on the activity field, separate from the base class dialog. On success the
     * user is asked to log in again, and the dialog's Ok then logs out. It logs out directly when
     * a session exists. Otherwise it starts a re-login and waits a fixed 2000 ms before logging
     * out.
     */
    public void changeGynec() {
        showProgressDialogNew(activity);
        JSONObject json_obj_register = new JSONObject();
        try {
            json_obj_register.put("registerKey", gynec_registerKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test", "object is " + json_obj_register.toString());
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://backend.example/app/api/patient/changeHospital", json_obj_register,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        gynecRetried = false;
                        Log.d("response", String.valueOf(response));
                        try {
                            if (response.getString("success").equals("true")) {
                                Toast.makeText(activity, "Your Hospital has been changed Successfully", Toast.LENGTH_LONG).show();
                                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

                                alertDialogBuilder
                                        .setMessage("Please Re-Login")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (Login.sessionId != null) {
                                                    appLogout(activity);
                                                } else {
                                                    // Re-login first, then log out once the session is back
                                                    SessionTimeout.getInstance().sessionLogin(PatientMenu.this.getApplicationContext());
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            appLogout(activity);
                                                        }
                                                    }, 2000);
                                                }

                                            }
                                        });

                                android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                                dismissDialogNew();

                            } else {
                                dismissDialogNew();
                                // Error responses carry errors as a string holding a JSON array;
                                // only the first entry is shown.
                                JSONArray errorsArray = new JSONArray(response.getString("errors"));
                                showToast(errorsArray.get(0).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialogNew();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Shows the Volley message first, then follows the same one-shot re-login retry,
                // guarded by gynecRetried.
                showToast(error.getMessage());
                dismissDialogNew();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!gynecRetried) {
                    gynecRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            changeGynec();
                        }
                    }, activity);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Loads the profile and caches its patients object and the full data in PregAppApplication. It
     * shows activeAppointments in the badge and sets the static packageOffer and purchasedOrder
     * flags. The error listener is empty, so failures change nothing.
     */
    public void PatProfileDetails() {
        VolleyGetRequest request = new VolleyGetRequest("https://backend.example/app/api/patient/profile",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();

                        if (response.length() > 0) {

                            try {
                                String success = response.getString("success");

                                if (success.equals("true")) {
                                    Log.d("xxc", String.valueOf(success));

                                    JSONObject profileData = response.getJSONObject("data");
                                    PregAppApplication.setPatientProfileDetails(profileData.getJSONObject("patients"));

                                    PregAppApplication.setPatProfileCompleteDetails(profileData);

                                    // getInt throws if activeAppointments is missing. That
                                    // exception skips the package and order flags for this
                                    // response, although the profile has already been cached.
                                    notificationscount = profileData.getInt("activeAppointments");
                                    notificationCount.setText(String.valueOf(notificationscount));
                                    Log.d("couapp", "is " + notificationscount);

                                    // packageOffer becomes true if any package entry has a
                                    // non-null hospitalPackageDet. An empty array sets it to false
                                    // and shows a toast. A non-empty array with no such entry, or
                                    // a null hospitalPackageDetails, leaves the static at its
                                    // previous value.
                                    if (!profileData.isNull("hospitalPackageDetails")) {
                                        JSONArray packageDetails = profileData.getJSONArray("hospitalPackageDetails");
                                        if (packageDetails.length() > 0) {
                                            for (int i = 0; i < packageDetails.length(); i++) {
                                                JSONObject jsonObject = packageDetails.getJSONObject(i);
                                                if (!jsonObject.isNull("hospitalPackageDet")) {
                                                    PatientMenu.packageOffer = true;
                                                    Log.d("profilexdds", "is " + jsonObject.getJSONObject("hospitalPackageDet"));
                                                }
                                            }
                                        } else {
                                            showToast("don't have package");
                                            PatientMenu.packageOffer = false;
                                        }
                                    }
                                    // purchasedOrder only checks that the key is present and not
                                    // null, so an empty array still counts as true.
                                    if (!profileData.isNull("purchasedOrders")) {
                                        JSONArray purchasedOrders = profileData.getJSONArray("purchasedOrders");
                                        PatientMenu.purchasedOrder = true;
                                        Log.d("booksdf", "is " + PatientMenu.purchasedOrder);
                                    } else {
                                        PatientMenu.purchasedOrder = false;
                                    }

                                } else {
                                    JSONArray errorsArray = new JSONArray(response.getString("errors"));
                                    showToast(errorsArray.get(0).toString());
                                    dismissDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("Login", "Response Empty");
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }

        );
        PregAppApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Posts the number saved under mobileNumberv, or an empty string when none is saved. Toasts
     * and dialogs use the passed activity, held final in activt so that the callbacks and the
     * retry can use it.
     */
    public void adminHelp(Activity activity) {
        final Activity activt = activity;
        SharedPreferences prefs1 = activt.getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);

        String mobile = prefs1.getString("mobileNumberv", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);

            Log.d("jsonObject", jsonObject.toString());

        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://backend.example/app/api/adminHelp/";
        VolleyPostRequest volleyPostRequest = new VolleyPostRequest(activt, URL,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        helpRetried = false;
                        try {
                            if (response.getString("success").equals("true")) {


                                // The Ok handler is empty, but an AlertDialog button still closes
                                // the dialog when tapped.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activt);
                                builder.setMessage("Thank you for seeking admin help." +
                                        "Our team will get back to you soon!").setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();

                            } else {

                                Toast.makeText(activt, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Same one-shot re-login retry as the other calls, guarded by helpRetried,
                    // with the messages shown on activt.
                    Toast.makeText(activt, "server down", Toast.LENGTH_LONG).show();
                } else if (!helpRetried) {
                    helpRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            adminHelp(activt);
                        }
                    }, activt);
                } else {
                    Toast.makeText(activt, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Replaces adModelArrayList and keeps only entries that have a file and an Active adsStatus.
     * contentType and millisec are overwritten by each active ad, so the last active entry decides
     * both the mute icon and the rotation period.
     */
    public void getAddInfo() {
        adModelArrayList = new ArrayList<AdModel>();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/app/api/getAds",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("adsinfo", response.toString());
                        dismissDialog();

                        try {
                            String success = response.getString("success");
                            if (success.equals("true")) {
                                JSONArray dataJSONArray = response.getJSONArray("data");
                                Log.d("adsinfo3", response.toString());
                                if (dataJSONArray.length() > 0) {
                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                        adModel = new AdModel();
                                        JSONObject jsonObject = dataJSONArray.getJSONObject(i);
                                        if (!jsonObject.isNull("file")) {
                                            JSONObject adsStatus = jsonObject.getJSONObject("adsStatus");
                                            String adsStat = adsStatus.getString("status");
                                            if (adsStat.equals("Active")) {
                                                addImage = jsonObject.getJSONObject("file");
                                                // The ad's URL is the backend file path followed by
                                                // the entry's newFileName.
                                                advertisementUrl = "https://backend.example/app/file/" + addImage.getString("newFileName");
                                                adModel.setNewFileName(advertisementUrl);
                                                contentType = addImage.getString("contentType");
                                                adModel.setContenttype(addImage.getString("contentType"));
                                                adModel.setDuration(jsonObject.getString("duration"));
                                                adModelArrayList.add(adModel);


                                                // duration is multiplied by 1000 into millisec, so
                                                // "8" gives 8000 ms between page moves. millisec is
                                                // a field and is only set here, so a later load with
                                                // no active ad keeps the earlier period.
                                                int duration = Integer.parseInt(jsonObject.getString("duration"));
                                                millisec = duration * 1000;
                                            }
                                        }
                                    }

                                    AdViewPagerAdapterNew adViewPagerAdapterNew = new AdViewPagerAdapterNew(PatientMenu.this, adModelArrayList);
                                    advertisementStrip.setAdapter(adViewPagerAdapterNew);

                                    // If the last active entry is video/mp4, the mute icon is
                                    // shown and the music stream is unmuted; otherwise the icon is
                                    // hidden.
                                    if ("video/mp4".equals(contentType)) {
                                        txtMuteIcon.setVisibility(View.VISIBLE);
                                        unmute();
                                    } else {
                                        txtMuteIcon.setVisibility(View.GONE);
                                    }

                                    // Rotates the ads using the duration of the last active ad
                                    final Handler handler = new Handler();
                                    // currentPage returns to 0 when it reaches the ad count, so
                                    // with 2 ads the pager shows 0, 1, 0, 1 and so on. The close
                                    // button is made visible on every move.
                                    final Runnable Update = new Runnable() {
                                        public void run() {
                                            if (currentPage == adModelArrayList.size()) {
                                                close_add.setVisibility(View.VISIBLE);
                                                currentPage = 0;

                                            }
                                            advertisementStrip.setCurrentItem(currentPage++, true);
                                            close_add.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    // The timer from an earlier load is cancelled first, so only
                                    // one timer drives the strip. With millisec at 0, no new timer
                                    // starts and the strip stays on its current page.
                                    if (adSwipeTimer != null) {
                                        adSwipeTimer.cancel();
                                    }
                                    if (millisec > 0) {
                                        adSwipeTimer = new Timer();
                                        adSwipeTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(Update);
                                            }
                                        }, 0, millisec);
                                    }
                                    Log.d("duration1", "is " + millisec);
                                } else {
                                    // An empty data array hides the ad strip and shows a try-again
                                    // toast. A success value other than "true" does nothing.
                                    relativeLayout.setVisibility(View.GONE);
                                    showToast(getResources().getString(R.string.try_again));

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("adsinfo", error.toString());
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
    }

    public static String getStatus() {
        return status;
    }

    /**
     * Dialog to choose whom an emergency request is sent to.
     */
    public void sosFunctionality() {
        // Builds two full-width buttons in a vertical layout, with the first styled as selected.
        // The Husband button sends sOS(2) and the Doctor button sends sOS(1). Each swaps the
        // highlight before closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        LinearLayout lila1 = new LinearLayout(this);
        lila1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Button Husband = new Button(this);
        Husband.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Husband.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        Husband.setText("Emergency call to Husband / Parents");
        // setStateListAnimator is only available from Lollipop on. Clearing it removes the default
        // raised press animation of the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Husband.setStateListAnimator(null);
        }
        Husband.setAllCaps(false);
        Husband.setTextColor(getResources().getColor(R.color.white));

        final Button Doctor = new Button(this);
        Doctor.setBackgroundColor(Color.TRANSPARENT);
        Doctor.setText("Emergency call to PREG App Doctor");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Doctor.setStateListAnimator(null);
        }
        Doctor.setAllCaps(false);
        Doctor.setTextColor(getResources().getColor(R.color.colorPrimary));

        lila1.addView(Husband, lparams);
        lila1.addView(Doctor, lparams);
        builder.setView(lila1);
        AlertDialog dialog = builder.create();
        dialog.show();

        Husband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Husband.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Husband.setTextColor(getResources().getColor(R.color.white));
                Doctor.setBackgroundColor(getResources().getColor(R.color.white));
                Doctor.setTextColor(getResources().getColor(R.color.colorPrimary));
                sOS(2);
                dialog.dismiss();
            }
        });

        Doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Doctor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Doctor.setTextColor(getResources().getColor(R.color.white));
                Husband.setBackgroundColor(getResources().getColor(R.color.white));
                Husband.setTextColor(getResources().getColor(R.color.colorPrimary));
                sOS(1);
                dialog.dismiss();
            }

        });

    }

    /**
     * Posts the SOS with the type as a query value and no body. Any response counts as sent. An
     * error only logs and closes the progress dialog, with no retry and no message.
     */
    public void sOS(int type) {
        showProgressDialog();
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, "https://backend.example/app/api/patient/sos?type=" + type, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PatientMenu.this.showToast("Request Sent Successfully");
                        Log.d("sosres", response.toString());
                        dismissDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Log.d("sosres", error.toString());
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Non-cancelable alert showing the pro_version text with a single Ok button.
     */
    public void advRegistration(String content) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.pro_version)
                .setTitle("Alert")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-cancelable alert showing the given text. The SOS tile uses it when no emergency number
     * is saved.
     */
    public void emergencyAlert(String content) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(content)
                .setTitle("Alert")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown by the doctor and wallet tiles when the status is null or is not exactly Active.
     */
    public void ShowAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage("You request is pending for approval, Please contact Admin for any further help.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests the status again as the screen leaves the foreground. A tile action still
        // pending would run when this answer arrives.
        getStatusState();
        handlerNew.removeCallbacks(Update);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops their background threads from posting page moves to the
        // views of a destroyed activity.
        if (tipsSwipeTimer != null) {
            tipsSwipeTimer.cancel();
        }
        if (adSwipeTimer != null) {
            adSwipeTimer.cancel();
        }
        super.onDestroy();
    }

    private void mute() {
        // setStreamMute acts on the device-wide music stream, not only on this screen.
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void unmute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Yes logs out at once when a session exists. Otherwise it starts a re-login and calls
     * appLogout after a fixed 2000 ms, whether or not that login has finished. No only dismisses
     * the base class progress dialog.
     */
    public void logoutAlert(final Activity activity) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.are_you_sure))
                .setTitle(activity.getResources().getString(R.string.logout))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (Login.sessionId != null) {
                            appLogout(activity);
                        } else {
                            // Re-login first, then log out once the session is back
                            SessionTimeout.getInstance().sessionLogin(PatientMenu.this.getApplicationContext());
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    appLogout(activity);
                                }
                            }, 2000);
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the activity last created, which onCreate sets; null before any has been created.
     */
    public static PatientMenu getInstance() {
        return instance;
    }

    public void changePassword() {
        startActivity(new Intent(this, ChangePasswordPatient.class));
    }

    /**
     * Same check and notice as the Video List entry in settingsType, but the screen is launched
     * from the given activity.
     */
    public void videoList(Activity activity) {

        if (isSelected) {
            Intent Calllist = new Intent(activity.getApplicationContext(), DrCallsList.class);
            Calllist.putExtra("login", "patient");
            activity.startActivity(Calllist);
        } else {
            AlertDialog.Builder videoCall = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
            videoCall.setCancelable(false);
            videoCall.setMessage("The Gynec you have recommended to Doctor is yet to be registered. You can change the doctor in Settings.");
            videoCall.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            videoCall.create().show();
        }
    }

    /**
     * Opens the doctor notifications list, the same screen as the Doctor Notifications settings
     * entry.
     */
    public void doctorNotifications() {
        Intent newNotification = new Intent(this, DailyNotifications.class);
        startActivity(newNotification);
    }

    /**
     * Opens the shared chat list with type "Pharmacy"; labschatList passes "Lab" to the same
     * screen.
     */
    public void pharmacychatList() {
        Intent pharmacyList = new Intent(this, PharmacyLabChatList.class);
        pharmacyList.putExtra("type", "Pharmacy");
        startActivity(pharmacyList);
    }

    public void labschatList() {
        Intent labsList = new Intent(this, PharmacyLabChatList.class);
        labsList.putExtra("type", "Lab");
        startActivity(labsList);
    }

    /**
     * Each call replaces pd, so dismissDialogNew only closes the most recent dialog. The dialog is
     * set non-cancelable, so the user cannot dismiss it.
     */
    public void showProgressDialogNew(Activity activity) {
        pd = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }

    public void dismissDialogNew() {
        if (pd != null) {
            pd.dismiss();
        }

    }


}
