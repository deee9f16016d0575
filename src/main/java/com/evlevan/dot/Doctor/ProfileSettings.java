/*
 * Lets a doctor manage scheduling for each hospital: one calendar marks available days, another
 * marks unavailable days, and each unavailable day can carry a session status. After a session
 * check, displayProfileDetails loads the ads and the hospital list and picks the first hospital.
 * getAdditionalInfo then fills both calendars and chains getSessionsInfo to derive sessionVal.
 * Saving branches on selectedType: a validation POST runs first, and success saves at once. A
 * refusal opens showAlert, where YES runs a notification POST before saving and NO reloads the
 * server state. selectedSessionValuesList holds "date status" strings shared by the day-tap
 * handler, the adapter callback and every unavailable POST.
 */
package com.evlevan.dot.Doctor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.CommentsAdapter;
import com.evlevan.dot.doctoradapters.HospitalsAdapter;
import com.evlevan.dot.doctoradapters.UnAvailableDatesListAdapter;
import com.evlevan.dot.doctormodels.CommentsModel;
import com.evlevan.dot.doctormodels.HospitalModel;
import com.evlevan.dot.drtimings.DrTimings;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for the date, time and button views, the item listener for
 * the hospital dropdown and the row callback of the unavailable dates adapter. All input is routed
 * either by view id or by which listener fired.
 */
public class ProfileSettings extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UnAvailableDatesListAdapter.ClickListener {
    String img_url;
    LinearLayout pics, picsone, picstwo, personal_pics, professional_pics, academic_pics;
    String addsUrl, addDesription;
    Boolean flag_profile = false, flag_edit = false;
    AutoCompleteTextView select_hospital;
    ArrayList<HospitalModel> hospitalsList;
    public List<CommentsModel> commentsList = new ArrayList<>();
    HospitalsAdapter hospitalsAdapter;
    CommentsAdapter commentsAdapter;
    CommentsModel commentsModel;
    private int commentsRecords;
    /**
     * Static, so the last loaded provider id outlives this activity instance and other classes can
     * read it without a reference to the screen. displayProfileDetails overwrites it on each
     * successful profile load.
     */
    public static String doctorId;
    private boolean imagesLoaded = false;
    private int PICK_IMAGE_MULTIPLE = 3;
    private boolean acadamic_img_edit = false;
    private boolean professional_img_edit = false;
    private boolean personal_img_edit = false;
    public static int imageUploadFile;
    LinearLayout availabledatesLayout;
    RelativeLayout availableDates_sessionsLayout;
    TextInputLayout layout_availableDatesFrom, layout_availableDatesTo;
    EditText etavailableDatesFrom, etavailableDatesTo;
    TextInputLayout layout_registerkey, layout_videoCallAmount, layout_reviewDays, layout_followUpCharges, layout_reviewCharges;
    EditText registerKey, videoCallAmount, reviewDays, followUpCharges, reviewCharges;
    RecyclerView unavailableDatesRecyclerView;
    LinearLayout calendarLayout;
    TextView txt_availableDates, txt_unavailable_sessions;
    Calendar myCalendar;
    CalendarView calendarView, unAvailableCalendarView;
    AutoCompleteTextView select_dates;
    Button btn_datesApply;
    ProgressBar progress_completed;
    private String availableDateFrom, availableDateTo;
    SimpleDateFormat sdf;
    String Amfrom, AMto, PMfrom, PMto;
    /**
     * Set only by the two date picker listeners, each together with the text of its field. A
     * non-empty From or To field therefore means the matching LocalDate was filled before
     * checkFromToDates reads it.
     */
    private LocalDate localAvailableFromDate, localAvailableToDate;
    private boolean followUpChargesFlag, reviewChargesFlag, callchargesFlag, reviewdaysFlag;
    int completed = 0;
    String advertisementUrl;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    ViewPager advertisementStrip;
    /**
     * Static page index for the ad auto-scroll. Because it is static, it carries over between
     * instances of this screen, and getAddDetails does not reset it.
     */
    private static int currentPage;

    EditText timeAMfrom, timeAMto, timePMfrom, timePMto;
    List<String> dates_list = new ArrayList<>();
    /**
     * Holds yyyy-MM-dd day strings that the unavailable calendar tap handler toggles, and the rows
     * adapter is rebuilt from it. getAdditionalInfo replaces it with a new empty list on each
     * reload.
     */
    List<String> unAvailableDatesList = new ArrayList<>();
    /**
     * Dropdown entries for select_dates. Their text is compared literally in onCreate and in the
     * select_dates item listener, so renaming an entry needs those string checks changed as well.
     */
    String[] datesType = {"Available Dates", "UnAvailable Dates"};
    String selectedDatesType = "Available Dates";
    /**
     * Mode flag read by the save button and by getAdditionalInfo. It only ever holds "Available
     * Dates" or "UnAvailables", and the second differs from the dropdown label "UnAvailable
     * Dates", so comparisons must use these exact values.
     */
    String selectedType = "UnAvailables";
    Calendar CalendarPost = Calendar.getInstance();
    List<String> unavailableCalendarAvailableDatesList = new ArrayList<>();
    boolean val = false;
    /**
     * Holds one entry per date, written as the date, a space and a status: notSession1,
     * notSession2 or notAvailableDay. ItemClicked keeps at most one entry per date, and the day
     * tap handler drops the entry of any date it removes. The unavailable POST builders split each
     * entry on the space into fromDate and status.
     */
    List<String> selectedSessionValuesList = new ArrayList<>();
    /**
     * Session coverage text from getSessionsInfo: "Both", "Only Session1", "Only Session2" or a
     * single space. It starts empty and is passed to each UnAvailableDatesListAdapter when the
     * adapter is built. That is why the tap handler builds a new adapter instead of only notifying
     * the old one.
     */
    private String sessionVal = "";
    TextInputLayout layout_timeAmfrom, layout_timeAMto, layout_timePMfrom, layout_timePMto;
    String selectedItem;
    /**
     * Id of the hospital shown in select_hospital. Every reload after a save or a dialog choice
     * passes this value, and the unavailable sessions link sends it to DrTimings as an extra.
     */
    int hospitalId;
    Calendar myCalendarSet;
    int hour, minute;
    int AM_PM;
    /**
     * Set by the four time field clicks before a picker opens. available_time reads them to decide
     * which text field, and which of Amfrom, AMto, PMfrom or PMto, receives the picked time.
     */
    Boolean AM, From;
    Boolean availableFrom;
    Button btn_saveAdditionalData, close_add;

    UnAvailableDatesListAdapter unAvailableDatesListAdapter;
    /**
     * Created lazily by sharedRequestQueue and stopped in onDestroy. Only the profile request in
     * displayProfileDetails goes through it; every other request here uses the application-wide
     * queue.
     */
    private RequestQueue profileRequestQueue;
    /**
     * Ad auto-scroll timer, kept so that getAddDetails can cancel the previous one before starting
     * another and onDestroy can cancel the last one.
     */
    private Timer swipeTimer;

    /**
     * Returns the same queue on every call after the first, building it from the application
     * context rather than from the activity.
     */
    private RequestQueue sharedRequestQueue() {
        if (profileRequestQueue == null) {
            profileRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return profileRequestQueue;
    }

    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (profileRequestQueue != null) {
            profileRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Binds the views and listeners, sets the dates mode from the dropdown text and applies shared
     * bounds to both calendars. It then installs the day tap toggle and finally loads profile
     * data, at once if a session id exists, otherwise after SessionTimeout logs in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings);
        customActiobar("Profile Settings");
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);

        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);

        select_hospital = (AutoCompleteTextView) findViewById(R.id.select_hospital);
        select_dates = (AutoCompleteTextView) findViewById(R.id.select_dates);
        registerKey = (EditText) findViewById(R.id.register_key);
        videoCallAmount = (EditText) findViewById(R.id.videoCallAmount);
        reviewCharges = (EditText) findViewById(R.id.reviewCharges);

        layout_reviewCharges = (TextInputLayout) findViewById(R.id.layout_reviewCharges);
        layout_reviewCharges = (TextInputLayout) findViewById(R.id.layout_reviewCharges);
        followUpCharges = (EditText) findViewById(R.id.followUpCharges);
        layout_followUpCharges = (TextInputLayout) findViewById(R.id.layout_followUpCharges);
        reviewDays = (EditText) findViewById(R.id.reviewDays);
        layout_reviewDays = (TextInputLayout) findViewById(R.id.layout_reviewDays);
        layout_registerkey = (TextInputLayout) findViewById(R.id.layout_registerkey);
        layout_videoCallAmount = (TextInputLayout) findViewById(R.id.layout_videoCallAmount);
        calendarLayout = (LinearLayout) findViewById(R.id.calendar_layout);
        calendarView = (CalendarView) findViewById(R.id.availableDatesCalendarView);
        unAvailableCalendarView = (CalendarView) findViewById(R.id.unAvailableDatesCalendarView);
        btn_saveAdditionalData = (Button) findViewById(R.id.save_additionalData);
        close_add = findViewById(R.id.close_add);

        layout_timeAmfrom = (TextInputLayout) findViewById(R.id.layout_timeAmfrom);
        layout_timeAMto = (TextInputLayout) findViewById(R.id.layout_timeAMto);
        layout_timePMfrom = (TextInputLayout) findViewById(R.id.layout_timePMfrom);
        layout_timePMto = (TextInputLayout) findViewById(R.id.layout_timePMto);


        timeAMto = (EditText) findViewById(R.id.timeAMto);
        timeAMfrom = (EditText) findViewById(R.id.timeAMfrom);
        timePMfrom = (EditText) findViewById(R.id.timePMfrom);
        timePMto = (EditText) findViewById(R.id.timePMto);

        timeAMto.setOnClickListener(this);
        timePMto.setOnClickListener(this);
        timeAMfrom.setOnClickListener(this);
        timePMfrom.setOnClickListener(this);


        layout_availableDatesFrom = (TextInputLayout) findViewById(R.id.available_datesFromLayout);
        layout_availableDatesTo = (TextInputLayout) findViewById(R.id.available_datesToLayout);
        etavailableDatesFrom = (EditText) findViewById(R.id.available_datesFrom);
        etavailableDatesTo = (EditText) findViewById(R.id.available_datesTo);
        etavailableDatesFrom.setOnClickListener(this);
        etavailableDatesTo.setOnClickListener(this);

        btn_datesApply = (Button) findViewById(R.id.btn_apply);
        btn_datesApply.setOnClickListener(this);

        txt_availableDates = (TextView) findViewById(R.id.txt_availableDates);
        availabledatesLayout = (LinearLayout) findViewById(R.id.available_datesLayout);
        availableDates_sessionsLayout = (RelativeLayout) findViewById(R.id.availableDates_sessionsLayout);
        unavailableDatesRecyclerView = (RecyclerView) findViewById(R.id.unavailableDatesRecylerView);
        txt_unavailable_sessions = (TextView) findViewById(R.id.txt_unavailable_sessions);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(ProfileSettings.this);
        unavailableDatesRecyclerView.setLayoutManager(recyclerLayoutManager);
        // The adapter is built over unAvailableDatesList with the current sessionVal, which is
        // still empty at this point. Later code builds fresh adapters so that the value from
        // getSessionsInfo reaches the rows.
        unAvailableDatesListAdapter = new UnAvailableDatesListAdapter(ProfileSettings.this, unAvailableDatesList, sessionVal);
        unavailableDatesRecyclerView.setAdapter(unAvailableDatesListAdapter);
        unAvailableDatesListAdapter.notifyDataSetChanged();
        unAvailableDatesListAdapter.setClickListener(this);
        select_hospital.setOnClickListener(this);
        // The hospital dropdown reports picks to onItemClick. select_dates is registered the same
        // way just below, but onCreate later replaces that with its own listener, so onItemClick
        // only ever handles hospital picks.
        select_hospital.setOnItemClickListener(this);

        select_dates.setOnClickListener(this);
        select_dates.setOnItemClickListener(this);

        btn_saveAdditionalData.setOnClickListener(this);
        ArrayAdapter<String> myDatesTypeAdapter = new ArrayAdapter<String>(ProfileSettings.this, android.R.layout.simple_dropdown_item_1line, datesType);
        select_dates.setAdapter(myDatesTypeAdapter);

        // The two-argument setText, which changes the text without running the dropdown filter,
        // exists from API 17. On older devices the text stays empty, neither branch below runs and
        // selectedType keeps its default of "UnAvailables".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {


            select_dates.setText(datesType[1], false);
        }
        // Matches the visibility of both calendars, the rows list and the sessions link to the
        // starting mode. With the text set just above, the unavailable branch is the one that
        // applies.
        if (select_dates.getText().toString().equals("Available Dates")) {
            selectedType = "Available Dates";
            unAvailableCalendarView.setVisibility(View.GONE);
            unavailableDatesRecyclerView.setVisibility(View.GONE);
            txt_unavailable_sessions.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
        } else if (select_dates.getText().toString().equals("UnAvailable Dates")) {
            selectedType = "UnAvailables";
            calendarView.setVisibility(View.GONE);
            txt_unavailable_sessions.setVisibility(View.VISIBLE);
            unAvailableCalendarView.setVisibility(View.VISIBLE);
            unavailableDatesRecyclerView.setVisibility(View.VISIBLE);
        }
        // Opens DrTimings for the current hospitalId. That is the last dropdown pick, or the first
        // hospital chosen by displayProfileDetails if nothing was picked.
        txt_unavailable_sessions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test", "in un available session click " + hospitalId);
                startActivity(new Intent(ProfileSettings.this, DrTimings.class).putExtra("hospitalId", hospitalId));
            }
        });
        // Replaces the item listener registered on select_dates earlier. Picking an entry switches
        // selectedType and shows either the available calendar alone or the unavailable calendar
        // with its rows and sessions link.
        select_dates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDatesType = myDatesTypeAdapter.getItem(position);
                if (selectedDatesType.equals("Available Dates")) {
                    selectedType = "Available Dates";
                    txt_unavailable_sessions.setVisibility(View.GONE);
                    unAvailableCalendarView.setVisibility(View.GONE);
                    unavailableDatesRecyclerView.setVisibility(View.GONE);
                    calendarView.setVisibility(View.VISIBLE);
                } else if (selectedDatesType.equals("UnAvailable Dates")) {
                    selectedType = "UnAvailables";
                    calendarView.setVisibility(View.GONE);
                    txt_unavailable_sessions.setVisibility(View.VISIBLE);
                    unAvailableCalendarView.setVisibility(View.VISIBLE);
                    unavailableDatesRecyclerView.setVisibility(View.VISIBLE);
                }

            }
        });

        // Upper bound is today plus the length of the current month, then one more month. Example:
        // on day 10 of a 30-day month, adding 30 days gives day 10 of the next month, and adding a
        // month gives day 10 of the month after that.
        Calendar firstCal = Calendar.getInstance();
        firstCal.add(Calendar.DATE, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        firstCal.add(Calendar.MONTH, 1);
        Calendar nextYear = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // The minimum is set one day before now rather than at now itself, and both calendars get
        // the same pair of bounds.
        calendar.add(Calendar.DATE, -1);

        calendarView.setMinimumDate(calendar);
        calendarView.setMaximumDate(firstCal);
        unAvailableCalendarView.setMinimumDate(calendar);
        unAvailableCalendarView.setMaximumDate(firstCal);
        // tapping a day toggles it in the unavailable dates list
        unAvailableCalendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                unavailableDatesRecyclerView.setVisibility(View.VISIBLE);
                // Days are compared as yyyy-MM-dd text, the same form kept in unAvailableDatesList
                // and in the first part of each selectedSessionValuesList entry, so both lookups
                // below match by plain string equality.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Log.d("test", "un available Dates list size is " + unAvailableDatesList.size() + "  date is " + dateFormat.format(eventDay.getCalendar().getTime()));
                // Toggle walk over the list: a match at any index removes that date and returns,
                // while a miss at the last index means nothing matched, so the date is appended.
                // Example: with [A, B], tapping B removes B. Tapping C misses at index 0 and at
                // index 1, which is the last one, and appends C to give [A, B, C].
                if (unAvailableDatesList.size() > 0) {
                    Log.d("test", "coming inside size greater than 0 " + unAvailableDatesList.size());
                    for (int i = 0; i < unAvailableDatesList.size(); i++) {
                        Log.d("test", "k val is " + i);
                        Log.d("test", "unavailable calendar list values are " + unAvailableDatesList.get(i));
                        Log.d("test", "selected value from  calendar is " + dateFormat.format(eventDay.getCalendar().getTime()));

                        if (unAvailableDatesList.get(i).equals(dateFormat.format(eventDay.getCalendar().getTime()))) {
                            Log.d("test", "coming inside equals " + unAvailableDatesList.size());

                            if (i == unAvailableDatesList.size()) {
                                val = true;
                            }
                            // The date is removed before the new adapter is built, so the rebuilt
                            // rows no longer show it. The fresh adapter also carries the latest
                            // sessionVal.
                            unAvailableDatesList.remove(i);
                            unAvailableDatesListAdapter.notifyDataSetChanged();
                            unAvailableDatesListAdapter = new UnAvailableDatesListAdapter(ProfileSettings.this, unAvailableDatesList, sessionVal);
                            unavailableDatesRecyclerView.setAdapter(unAvailableDatesListAdapter);
                            // Removing a date also removes its stored session status, so the
                            // unavailable POSTs no longer send a status for that day.
                            if (selectedSessionValuesList.size() > 0) {
                                //checking the session values for the date
                                for (int j = 0; j < selectedSessionValuesList.size(); j++) {
                                    String splittedSessionValusList[] = selectedSessionValuesList.get(j).split(" ");
                                    if (dateFormat.format(eventDay.getCalendar().getTime()).equals(splittedSessionValusList[0])) {
                                        selectedSessionValuesList.remove(j);
                                    }
                                }
                            }
                            // The listener belongs to the adapter instance, so each newly built
                            // adapter needs it set again or row choices would stop reaching
                            // ItemClicked.
                            unAvailableDatesListAdapter.setClickListener(ProfileSettings.this);
                            return;
                        } else {
                            if (i == unAvailableDatesList.size()) {

                                val = true;
                            } else {
                                val = false;
                            }
                            if (i == unAvailableDatesList.size() - 1) {
                                unAvailableDatesList.add(dateFormat.format(eventDay.getCalendar().getTime()));
                                unAvailableDatesListAdapter = new UnAvailableDatesListAdapter(ProfileSettings.this, unAvailableDatesList, sessionVal);
                                unavailableDatesRecyclerView.setAdapter(unAvailableDatesListAdapter);
                                unAvailableDatesListAdapter.notifyDataSetChanged();
                                unAvailableDatesListAdapter.setClickListener(ProfileSettings.this);
                                return;
                            }
                            Log.d("test", "coming inside not equals " + unAvailableDatesList.size());
                        }
                    }
                } else {
                    Log.d("test", "coming inside size is 0 " + unAvailableDatesList.size() +"  " + dateFormat.format(eventDay.getCalendar().getTime()));
                    // With an empty list there is nothing to compare, so the tapped day is added
                    // directly and the adapter rebuilt over the one-item list.
                    unAvailableDatesList.add(dateFormat.format(eventDay.getCalendar().getTime()));
                    Log.d("test", "coming inside size is 0 after adding size is " + unAvailableDatesList.size());
                    unavailableDatesRecyclerView.getAdapter().notifyDataSetChanged();
                    unAvailableDatesListAdapter = new UnAvailableDatesListAdapter(ProfileSettings.this, unAvailableDatesList, sessionVal);
                    unavailableDatesRecyclerView.setAdapter(unAvailableDatesListAdapter);
                    unAvailableDatesListAdapter.setClickListener(ProfileSettings.this);
                }

            }
        });

        // Profile data needs a live session. With a session id already present it loads at once;
        // otherwise SessionTimeout logs in first, and its callback either loads the data or shows
        // the retry toast.
        if (Login.sessionId != null) {
            displayProfileDetails();
        } else {
            SessionTimeout login = SessionTimeout.getInstance();
            SessionTimeout.VolleyCallback callback = new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean isloggedin) {
                    if (isloggedin) {
                        displayProfileDetails();
                    } else {
                        showToast(getResources().getString(R.string.try_again));
                    }
                }
            };
            login.Login(callback, this);
        }
        // Hides the ad strip and the close button for this screen. The scroll timer is left as it
        // is.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });
        // myCalendar starts at the current time and seeds both date pickers. The date listeners
        // later overwrite it with each picked day.
        myCalendar = Calendar.getInstance();
        hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        minute = myCalendar.get(Calendar.MINUTE);
    }


    /**
     * Fetches the provider's two session windows into Amfrom, AMto, PMfrom and PMto, then derives
     * sessionVal from which ones are present. A JSON null read through getString comes back as the
     * text "null", which is why each value is compared with that string.
     */
    private void getSessionsInfo(Integer hospitalId) {
        VolleyGetRequest sessionsRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/provider/profile",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty response object counts as no data and is only logged, leaving
                        // the previous times and sessionVal in place.
                        if (response.length() > 0) {
                            try {
                                Log.d("test", "reesponse is " + response.toString());
                                // getString renders a JSON boolean true as the text "true", so
                                // this check matches whether the server sends success as a boolean
                                // or as a string.
                                if (response.getString("success").equals("true")) {

                                    JSONObject dataObjects = response.getJSONObject("data");
                                    JSONObject ProviderObject = dataObjects.getJSONObject("provider");

                                    Amfrom = ProviderObject.getString("appointmentMorningStartTime");
                                    AMto = ProviderObject.getString("appointmentMorningEndTime");
                                    PMfrom = ProviderObject.getString("appointmentEveningStartTime");
                                    PMto = ProviderObject.getString("appointmentEveningEndTime");

                                    // Example: morning start and end set with both evening values
                                    // "null" gives "Only Session1". Any mixed case, such as a
                                    // morning start without a morning end, falls through to a
                                    // single space.
                                    if (!Amfrom.equals("null") && !AMto.equals("null") && !PMfrom.equals("null") && !PMto.equals("null")) {
                                        sessionVal = "Both";
                                    } else if (!Amfrom.equals("null") && !AMto.equals("null") && PMfrom.equals("null") && PMto.equals("null")) {
                                        sessionVal = "Only Session1";
                                    } else if (Amfrom.equals("null") && AMto.equals("null") && !PMfrom.equals("null") && !PMto.equals("null")) {
                                        sessionVal = "Only Session2";
                                    } else {
                                        sessionVal = " ";
                                    }

                                } else {
                                    JSONArray errors_array = new JSONArray(response.getString("errors"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        } else {
                            Log.d("Login", "Response Empty");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network or server failure nothing is changed, so the four times and
                    // sessionVal keep their earlier values.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        PregAppApplication.getInstance().getRequestQueue().add(sessionsRequest);


    }


    /**
     * Reloads the dates for the screen: available days go into calendarView and unavailable days
     * into unAvailableCalendarView, and on success it chains getSessionsInfo. Successful saves,
     * refused notification checks and the dialog's NO all end here, so it doubles as the reset
     * that drops calendar edits not yet saved.
     */
    private void getAdditionalInfo(Integer hospitalId) {

        VolleyGetRequest doctorprofileRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/provider/doctorProfile",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() > 0) {
                            try {
                                Log.d("test", "reesponse is " + response.toString());
                                if (response.getString("success").equals("true")) {

                                    JSONObject dataObjects = response.getJSONObject("data");
                                    JSONObject ProviderObject = dataObjects.getJSONObject("provider");

                                    // isNull is true for both a missing key and a JSON null, so
                                    // when no list is sent, calendarView keeps its current
                                    // selection.
                                    boolean availablesFlag = dataObjects.isNull("availables");
                                    if (!availablesFlag) {
                                        JSONArray availablesJsonArray = dataObjects.getJSONArray("availables");
                                        Log.d("test", "availables json obj is   " + availablesJsonArray);
                                        List<Calendar> availableDatesList = new ArrayList<>();
                                        for (int i = 0; i < dataObjects.getJSONArray("availables").length(); i++) {
                                            Date date_object = null;
                                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                // Each entry is a yyyy-MM-dd string. One that fails
                                                // to parse is skipped and the rest still reach the
                                                // calendar.
                                                date_object = f.parse(dataObjects.getJSONArray("availables").getString(i));
                                                Log.d("test", "Response Empty" + dataObjects.getJSONArray("availables").getString(i));
                                                Calendar calendarNewObj = Calendar.getInstance();
                                                calendarNewObj.setTime(date_object);
                                                availableDatesList.add(calendarNewObj);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            System.out.println("Current Date: for  unavailable dates is" + availableDatesList.size());

                                        }
                                        calendarView.setSelectedDates(availableDatesList);
                                    }

                                    boolean unavailableFlag = dataObjects.isNull("unAvailableDates");
                                    if (!unavailableFlag) {
                                        List<Calendar> selectedDatesList = new ArrayList<>();

                                        for (int i = 0; i < dataObjects.getJSONArray("unAvailableDates").length(); i++) {

                                            Date date_object = null;
                                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

                                            try {
                                                // Unavailable entries are objects, and only their
                                                // availabilityDate field is read here.
                                                JSONObject unAvailabledateObject = dataObjects.getJSONArray("unAvailableDates").getJSONObject(i);
                                                date_object = f.parse(unAvailabledateObject.getString("availabilityDate"));
                                                Log.d("test", "Response Empty" + unAvailabledateObject.getString("availabilityDate"));
                                                Calendar calendarNewObj = Calendar.getInstance();

                                                calendarNewObj.setTime(date_object);
                                                selectedDatesList.add(calendarNewObj);

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            System.out.println("Current Date: for available dates is" + selectedDatesList.size());

                                        }
                                        // The unavailable calendar is made visible only while that
                                        // mode is active, but its selection is updated in either
                                        // mode.
                                        if (selectedType.equals("UnAvailables")) {
                                            unAvailableCalendarView.setVisibility(View.VISIBLE);
                                        }
                                        unAvailableCalendarView.setSelectedDates(selectedDatesList);
                                        Date currenttime = Calendar.getInstance().getTime();
                                        System.out.println("Current time => " + currenttime);
                                        // The toggle list is replaced with an empty one, so taps
                                        // after a reload start from nothing. The adapter on screen
                                        // keeps the list it was built with until the next tap
                                        // builds a new one.
                                        unAvailableDatesList = new ArrayList<>();
                                        String todayDate = new SimpleDateFormat("yyyy-MM-dd",
                                                Locale.getDefault()).format(currenttime);

                                        // This loop only logs each selected day beside today's
                                        // date; it changes no state.
                                        for (int k = 0; k < unAvailableCalendarView.getSelectedDates().size(); k++) {

                                            Calendar userDate = unAvailableCalendarView.getSelectedDates().get(k);
                                            Date d = userDate.getTime();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            System.out.println("Current Date: " + sdf.format(d));
                                            Log.d("test", "api date is  " + sdf.format(d) + "    today date is   " + todayDate);

                                            Log.d("test", "compare dates " + sdf.format(d).compareTo(todayDate));

                                            }
                                        }

                                        //get available timings

                                    getSessionsInfo(hospitalId);


                                } else {
                                    JSONArray errors_array = new JSONArray(response.getString("errors"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        } else {
                            Log.d("Login", "Response Empty");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        PregAppApplication.getInstance().getRequestQueue().add(doctorprofileRequest);

    }

    /**
     * Starts the ad load, then fetches the profile. On success it stores doctorId and rebuilds
     * hospitalsList and the dropdown; if any hospital exists, it selects the first one and loads
     * that hospital's dates. A hospital entry that fails to parse is skipped without stopping the
     * rest.
     */
    public void displayProfileDetails() {
        // hospitalsList is replaced before the request, so entries from an earlier load are never
        // mixed with the new ones.
        hospitalsList = new ArrayList<>();
        completed = 0;
        getAddDetails();

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/provider/doctorProfile",

                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() > 0) {
                            try {
                                Log.d("res", "test doc profile res is:  " + response.toString());
                                if (response.getString("success").equals("true")) {
                                    JSONObject jobj = response.getJSONObject("data");
                                    Log.d("tester", jobj.toString());
                                    doctorId = jobj.getJSONObject("provider").getString("providerId");
                                    JSONObject emply_obj = jobj.getJSONObject("provider").getJSONObject("employee");
                                    //get hospitals List
                                    boolean hospitalsFlag = jobj.isNull("hospitals");
                                    if (!hospitalsFlag) {
                                        Log.d("test", "hospsital size is : " + jobj.getJSONArray("hospitals").length());
                                        for (int i = 0; i < jobj.getJSONArray("hospitals").length(); i++) {
                                            try {
                                                JSONObject hospitalObj = jobj.getJSONArray("hospitals").getJSONObject(i);
                                                HospitalModel hsptl = new HospitalModel();
                                                hsptl.setHospitalId(hospitalObj.getInt("hospitalId"));
                                                hsptl.setHospitalName(hospitalObj.getString("hospitalName"));
                                                hospitalsList.add(hsptl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The dropdown adapter is rebuilt on every load over the fresh
                                    // hospitalsList, so the positions it reports line up with that
                                    // list.
                                    hospitalsAdapter = new HospitalsAdapter(ProfileSettings.this, android.R.layout.select_dialog_item, hospitalsList);
                                    select_hospital.setAdapter(hospitalsAdapter);

                                    // With no hospitals nothing is selected, hospitalId keeps its
                                    // previous value and no dates are loaded.
                                    if (hospitalsList.size() > 0) {
                                        HospitalModel hospitalModel = (HospitalModel) select_hospital.getAdapter().getItem(0);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            // Passing false stops this text change from filtering
                                            // the list and opening the dropdown.
                                            select_hospital.setText(hospitalModel.getHospitalName(), false);
                                        }
                                        // hospitalId is set before getAdditionalInfo runs, because
                                        // later reloads and the sessions link read the field
                                        // rather than the argument passed here.
                                        hospitalId = hospitalModel.getHospitalId();
                                        getAdditionalInfo(hospitalModel.getHospitalId());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.try_again));
            }
        });
        // Only this request goes to the screen's own queue, so stopping that queue in onDestroy
        // affects it alone.
        RequestQueue requestQueue = sharedRequestQueue();
        requestQueue.add(volleyGetRequest);

        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1; every request in this class uses the same values.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));
    }


    /**
     * position is used as an index into hospitalsList, so the adapter's rows must stay in list
     * order. The pick updates hospitalId and reloads that hospital's dates.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem = hospitalsList.get(position).getHospitalName();
        hospitalId = hospitalsList.get(position).getHospitalId();

        getAdditionalInfo(hospitalId);
    }

    /**
     * Unavailable save path. It needs at least one day on the unavailable calendar and at least
     * one stored session status before the validation POST, and each failed check shows its own
     * toast.
     */
    private void checkForm() {
        if (!validateCalendarSelectedDates()) {
            return;
        }
        if (!validateSessionsList()) {
            return;
        } else {
            checkAvailableValidationsForUnAvailableDates();

        }


    }

    /**
     * Posts the session statuses with doctorStatus "unavailable" to the validation endpoint. A
     * "true" success saves them directly through saveUnavailableSessions; any other value opens
     * the prebooked appointments dialog in unavailable mode.
     */
    private void checkAvailableValidationsForUnAvailableDates() {
        JSONObject unAvailableValidationsPost = new JSONObject();
        JSONArray checkAvailableDetailsChildJsonArray = new JSONArray();
        for (int j = 0; j < selectedSessionValuesList.size(); j++) {

            JSONObject details_child = new JSONObject();
            // Example: an entry "yyyy-MM-dd notSession2" splits into fromDate "yyyy-MM-dd" and
            // status "notSession2", as built by ItemClicked from the date, one space and the
            // status.
            String[] sessionCOntentSplitArray = selectedSessionValuesList.get(j).split(" ");
            try {
                details_child.put("fromDate", sessionCOntentSplitArray[0]);
                details_child.put("status", sessionCOntentSplitArray[1]);
                Log.d("test", "child obj is " + details_child.toString());
                checkAvailableDetailsChildJsonArray.put(details_child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            unAvailableValidationsPost.put("details", checkAvailableDetailsChildJsonArray);
            unAvailableValidationsPost.put("doctorStatus", "unavailable");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("test", "child obj json array is " + checkAvailableDetailsChildJsonArray.toString());

        Log.d("test", "child obj json array is " + unAvailableValidationsPost.toString());
        VolleyPostRequestNew requestFormAndData = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot" + ServerRequests.doctorCheckAvailableValidations, unAvailableValidationsPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res available  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            saveUnavailableSessions("No");

                        } else {
                            showAlert("unavailable");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A VolleyError carries networkResponse only when the server sent an HTTP reply,
                // which gives the server-down toast. Without one, SessionTimeout.sessionLogin is
                // called instead.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(requestFormAndData);
        requestFormAndData.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));

    }

    /**
     * Posts only the details array, without doctorStatus, to the unavailable edit endpoint. Flag
     * "Yes" would skip the reload after success, but both callers in this class pass "No", so a
     * successful save reloads the dates.
     */
    private void saveUnavailableSessions(String Flag) {
        JSONObject unAvailableObject = new JSONObject();
        JSONArray unAvailableDetailsChildJsonArray = new JSONArray();
        for (int k = 0; k < selectedSessionValuesList.size(); k++) {

            JSONObject details_child = new JSONObject();
            String[] sessionCOntentSplitArray = selectedSessionValuesList.get(k).split(" ");
            try {
                details_child.put("fromDate", sessionCOntentSplitArray[0]);
                details_child.put("status", sessionCOntentSplitArray[1]);
                Log.d("test", "child obj is " + details_child.toString());
                unAvailableDetailsChildJsonArray.put(details_child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Each details entry has the same fromDate and status shape as in the validation
            // payload, so the server receives matching data at both steps.
            unAvailableObject.put("details", unAvailableDetailsChildJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test", "child obj json array is " + unAvailableDetailsChildJsonArray.toString());
        Log.d("test", "child obj json array is " + unAvailableObject.toString());

        VolleyPostRequestNew requestFormAndData = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot/api/provider/doctorUnAvailableEdit", unAvailableObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                            if (!Flag.equals("Yes")) {
                                getAdditionalInfo(hospitalId);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(requestFormAndData);
        requestFormAndData.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));

    }

    /**
     * Runs after the doctor answers YES in showAlert for unavailable mode. It posts the same
     * payload as the validation step to the notifications endpoint and saves the statuses only on
     * success. A refusal or an empty reply reloads the dates instead, dropping the edits.
     */
    private void CheckUnAvailableNotificationsForUnavailableDates() {
        JSONObject unAvailableValidationsPost = new JSONObject();
        JSONArray checkAvailableDetailsChildJsonArray = new JSONArray();
        for (int j = 0; j < selectedSessionValuesList.size(); j++) {

            JSONObject details_child = new JSONObject();
            String[] sessionCOntentSplitArray = selectedSessionValuesList.get(j).split(" ");
            try {
                details_child.put("fromDate", sessionCOntentSplitArray[0]);
                details_child.put("status", sessionCOntentSplitArray[1]);
                Log.d("test", "child obj is " + details_child.toString());
                checkAvailableDetailsChildJsonArray.put(details_child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            unAvailableValidationsPost.put("details", checkAvailableDetailsChildJsonArray);
            unAvailableValidationsPost.put("doctorStatus", "unavailable");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("test", "child obj json array is " + checkAvailableDetailsChildJsonArray.toString());

        Log.d("test", "child obj json array is " + unAvailableValidationsPost.toString());


        VolleyPostRequestNew requestFormAndData = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot" + ServerRequests.doctorCheckUnAvailableNotifications, unAvailableValidationsPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res available  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {

                            showToast("Succesfully Updated");
                            saveUnavailableSessions("No");


                        } else {

                            getAdditionalInfo(hospitalId);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    getAdditionalInfo(hospitalId);
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(requestFormAndData);
        requestFormAndData.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));


    }

    /**
     * Rejects the save when no row has a session status yet, which happens until ItemClicked has
     * run for at least one date.
     */
    private boolean validateSessionsList() {
        if (selectedSessionValuesList.size() > 0) {
            return true;
        } else {
            showToast("Please Select atleast one Unavailable Session");
            return false;

        }
    }

    /**
     * Available save path. It needs at least one selected day on calendarView before the
     * validation POST.
     */
    private void checkFormNew() {
        if (!validateCalendarNewSelectedDates()) {
            return;
        } else {
            checkAvailableValidations();
        }


    }


    /**
     * Sends every day selected on calendarView, including days loaded from the server, as
     * yyyy-MM-dd strings with doctorStatus "available". Success saves, and any other value asks
     * for confirmation through showAlert("available").
     */
    private void checkAvailableValidations() {
        JSONObject checkPost = new JSONObject();
        try {
            dates_list = new ArrayList<>();
            List<Calendar> calendarList = calendarView.getSelectedDates();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < calendarList.size(); i++) {
                Calendar calendar = calendarList.get(i);
                Date d = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println("Current Date: " + sdf.format(d));
                jsonArray.put(sdf.format(d));

            }
            checkPost.put("availabilityDates", jsonArray);
            checkPost.put("doctorStatus", "available");


        } catch (JSONException e) {

        }


        VolleyPostRequestNew checkAvailableValidations = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot" + ServerRequests.doctorCheckAvailableValidations, checkPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res available  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            saveAdditionalDataNew("No");


                        } else {
                            showAlert("available");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(checkAvailableValidations);
        checkAvailableValidations.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));


    }

    /**
     * Non-cancelable, so the doctor must answer. YES runs the notification POST for the matching
     * mode: "available" picks the available path and any other flag the unavailable one. NO
     * reloads the server dates, throwing away the calendar edits that triggered the check.
     */
    private void showAlert(String Flag) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Are You Sure");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("You have prebooked appointments, do you want to really cancel");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (Flag.equals("available")) {
                    checkUnAvailableNotificationsForAvailableDates();

                } else {
                    CheckUnAvailableNotificationsForUnavailableDates();

                }

            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getAdditionalInfo(hospitalId);

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Net result: true when both session-one fields are filled. Otherwise an error is set on the
     * empty session-one field and the result is whatever validatePM returns, so a complete
     * session-two pair still passes. The first condition is true whenever at least one of the two
     * fields is empty.
     */
    private boolean validateAM() {
        if (timeAMfrom.getText().toString().isEmpty() && !timeAMto.getText().toString().isEmpty()
                || !timeAMfrom.getText().toString().isEmpty() && timeAMto.getText().toString().isEmpty()
                || (timeAMfrom.getText().toString().isEmpty() && timeAMto.getText().toString().isEmpty())) {
            if (timeAMfrom.getText().toString().isEmpty()) {
                layout_timePMfrom.setErrorEnabled(false);
                layout_timeAmfrom.setError(getString(R.string.error_time));
                timeAMfrom.requestFocus();
                if (validatePM()) {
                    return true;
                } else {
                    return false;
                }

            } else {
                layout_timeAMto.setError(getString(R.string.error_time));
                timeAMto.requestFocus();
                if (validatePM()) {
                    return true;
                } else {
                    return false;
                }


            }

        } else if (!timeAMfrom.getText().toString().isEmpty() && timeAMto.getText().toString().isEmpty()) {
            layout_timeAmfrom.setErrorEnabled(false);
            layout_timePMfrom.setErrorEnabled(false);
        } else if (timeAMfrom.getText().toString().isEmpty() && !timeAMto.getText().toString().isEmpty()) {
            layout_timeAMto.setErrorEnabled(false);
            layout_timePMfrom.setErrorEnabled(false);
        } else {
            layout_timePMfrom.setErrorEnabled(false);
            layout_timeAmfrom.setErrorEnabled(false);
            layout_timeAMto.setErrorEnabled(false);
            layout_timePMfrom.setErrorEnabled(false);
        }
        return true;

    }

    /**
     * Whenever the session-two pair is incomplete, this sets an error on the empty field, the
     * start field first, and returns false. When both fields are filled it clears the errors on
     * all four time fields and returns true.
     */
    private boolean validatePM() {
        if ((!timePMfrom.getText().toString().isEmpty() && timePMto.getText().toString().isEmpty()
                || (timePMfrom.getText().toString().isEmpty() && !timePMto.getText().toString().isEmpty()
                || (timePMfrom.getText().toString().isEmpty() && timePMto.getText().toString().isEmpty())))) {
            if (timePMfrom.getText().toString().isEmpty()) {
                layout_timePMfrom.setError(getString(R.string.error_time));
                layout_timeAmfrom.setErrorEnabled(false);
                layout_timeAMto.setErrorEnabled(false);
                timePMfrom.requestFocus();
            } else {
                layout_timePMto.setError(getString(R.string.error_time));
                timePMto.requestFocus();
            }

            return false;
        } else if (!timePMfrom.getText().toString().isEmpty() && timePMto.getText().toString().isEmpty()) {
            layout_timePMfrom.setErrorEnabled(false);
            layout_timeAmfrom.setErrorEnabled(false);
            layout_timeAMto.setErrorEnabled(false);
        } else if (timePMfrom.getText().toString().isEmpty() && !timePMto.getText().toString().isEmpty()) {
            layout_timePMto.setErrorEnabled(false);
            layout_timeAmfrom.setErrorEnabled(false);
            layout_timeAMto.setErrorEnabled(false);
        } else {
            layout_timeAmfrom.setErrorEnabled(false);
            layout_timeAMto.setErrorEnabled(false);
            layout_timePMfrom.setErrorEnabled(false);
            layout_timePMto.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks the calendar's own selection, which getAdditionalInfo fills from the server, rather
     * than unAvailableDatesList.
     */
    private boolean validateCalendarSelectedDates() {
        if (unAvailableCalendarView.getSelectedDates().size() > 0) {
            return true;
        } else {
            showToast("Please select Unavailable Dates");
            return false;
        }
    }

    private boolean validateCalendarNewSelectedDates() {
        if (calendarView.getSelectedDates().size() > 0) {
            return true;
        } else {
            showToast("Please select Available Dates");
            return false;
        }
    }

    /**
     * Empty text sets the field's error and focus and returns false, while any text clears the
     * error. The charges and amount checks below follow the same pattern with their own error
     * strings.
     */
    private boolean validateReviewDays() {
        if (reviewDays.getText().toString().length() == 0) {
            layout_reviewDays.setError(getString(R.string.error_reviewDays));
            reviewDays.requestFocus();
            return false;
        } else {
            layout_reviewDays.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateFollowUpCharges() {
        if (followUpCharges.getText().toString().length() == 0) {
            layout_followUpCharges.setError(getString(R.string.error_followUpCharges));
            followUpCharges.requestFocus();
            return false;
        } else {
            layout_followUpCharges.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateReviewCharges() {
        if (reviewCharges.getText().toString().length() == 0) {
            layout_reviewCharges.setError(getString(R.string.error_reviewCharges));
            reviewCharges.requestFocus();
            return false;
        } else {
            layout_reviewCharges.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateVideoCallAmount() {
        if (videoCallAmount.getText().toString().length() == 0) {
            layout_videoCallAmount.setError(getString(R.string.error_videoCallAmount));
            videoCallAmount.requestFocus();
            return false;
        } else {
            layout_videoCallAmount.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Routes clicks by view id. Date fields open pickers, apply fills the calendar range, save
     * branches on selectedType and the dropdown fields open their lists. Each time field records
     * which slot it fills before opening a time picker that shares one listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.available_datesFrom:
                // The picker opens on myCalendar, which the date listeners update, so after one
                // pick the other picker starts on that same day.
                DatePickerDialog fromDatePicker = new DatePickerDialog(ProfileSettings.this, dateFrom, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                long currentTimeMilli = System.currentTimeMillis();
                Log.d("test", "tyme is " + currentTimeMilli);
                // The minimum is one second before now, which keeps today as the first allowed day
                // and blocks earlier ones.
                fromDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                myCalendar.add(Calendar.MONTH, 0);

                fromDatePicker.show();
                break;

            case R.id.available_datesTo:
                DatePickerDialog toDatePicker = new DatePickerDialog(ProfileSettings.this, dateTo, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                long currentToTimeMilli = System.currentTimeMillis();
                Log.d("test", "tyme is " + currentToTimeMilli);
                toDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                myCalendar.add(Calendar.MONTH, 0);

                toDatePicker.show();
                break;

            case R.id.btn_apply:
                checkFromToDates();
                break;
            case R.id.save_additionalData:
                // selectedType holds "Available Dates" or "UnAvailables"; any other value makes
                // the save button do nothing.
                if (selectedType.equals("Available Dates")) {
                    checkFormNew();
                } else if (selectedType.equals("UnAvailables")) {

                    checkForm();
                }
                break;
            case R.id.select_dates:
                select_dates.showDropDown();
                break;
            case R.id.select_hospital:
                select_hospital.showDropDown();
                break;

            case R.id.timeAMfrom:
                // AM and From tell available_time that this pick belongs to the session-one start
                // field.
                AM = true;
                From = true;
                Calendar mcurrentTimeAmfrom = Calendar.getInstance();

                // The field text is parsed only when it looks like HH:mm:ss. Exactly 8 characters
                // such as "09:30:00" split on colons into three parts, while empty, "null" or
                // short text like "9:30" falls back to a fixed default. Amfrom is read here as
                // well, so it is expected to have been set by getSessionsInfo or an earlier pick.
                if (timeAMfrom.getText().toString().isEmpty() || timeAMfrom.getText().toString().contains("null")
                        || Amfrom.contains("null") || timeAMfrom.getText().toString().length() < 8) {
                    // The AM marker is set before HOUR_OF_DAY, so the default start resolves to
                    // 9:30.
                    mcurrentTimeAmfrom.set(Calendar.AM_PM, Calendar.AM);
                    mcurrentTimeAmfrom.set(Calendar.HOUR_OF_DAY, 9);
                    mcurrentTimeAmfrom.set(Calendar.MINUTE, 30);

                } else {

                    String timeArray[] = timeAMfrom.getText().toString().split(":");
                    String hour = timeArray[0].toString();
                    String minutes = timeArray[1].toString();
                    String seconds = timeArray[2].toString();
                    mcurrentTimeAmfrom.set(Calendar.AM_PM, Calendar.AM);
                    mcurrentTimeAmfrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    mcurrentTimeAmfrom.set(Calendar.MINUTE, Integer.parseInt(minutes));
                    mcurrentTimeAmfrom.set(Calendar.SECOND, Integer.parseInt(seconds));
                }
                TimePickerDialog time_pickerAMfrom = new TimePickerDialog(ProfileSettings.this, android.R.style.Theme_Material_Light_Dialog, available_time, mcurrentTimeAmfrom.get(Calendar.HOUR_OF_DAY), mcurrentTimeAmfrom.get(Calendar.MINUTE), true);//Yes 24 hour time
                time_pickerAMfrom.setTitle("Select Session1 Time");
                time_pickerAMfrom.show();
                break;

            case R.id.timeAMto:
                // Session-one end follows the same flow as the start field, with AM true and From
                // false.
                AM = true;
                From = false;
                Calendar mcurrentTimeAMto = Calendar.getInstance();

                if (timeAMto.getText().toString().isEmpty() || timeAMto.getText().toString().contains("null")
                        || AMto.contains("null") || timeAMto.getText().toString().length() < 8) {
                    mcurrentTimeAMto.set(Calendar.HOUR_OF_DAY, 12);
                    mcurrentTimeAMto.set(Calendar.MINUTE, 30);
                    mcurrentTimeAMto.set(Calendar.AM_PM, Calendar.AM);


                } else {

                    String timeArray[] = timeAMto.getText().toString().split(":");
                    String hour = timeArray[0].toString();
                    String minutes = timeArray[1].toString();
                    String seconds = timeArray[2].toString();

                    mcurrentTimeAMto.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    mcurrentTimeAMto.set(Calendar.MINUTE, Integer.parseInt(minutes));
                    mcurrentTimeAMto.set(Calendar.SECOND, Integer.parseInt(seconds));
                    mcurrentTimeAMto.set(Calendar.AM_PM, Calendar.AM);
                }

                TimePickerDialog time_pickerAMto = new TimePickerDialog(ProfileSettings.this, android.R.style.Theme_Material_Light_Dialog, available_time, mcurrentTimeAMto.get(Calendar.HOUR_OF_DAY), mcurrentTimeAMto.get(Calendar.MINUTE), true);//Yes 24 hour time
                time_pickerAMto.setTitle("Select Session1 Time");
                time_pickerAMto.show();
                break;

            case R.id.timePMfrom:
                // Session-two fields clear AM, so available_time accepts only hours from 12 upward
                // for them.
                AM = false;
                From = true;
                Calendar mcurrentTimePMfrom = Calendar.getInstance();
                // Same parse-or-default rule as the session-one fields, checked against PMfrom
                // instead of Amfrom.
                if (timePMfrom.getText().toString().isEmpty() || timePMfrom.getText().toString().contains("null")
                        || PMfrom.contains("null") || timePMfrom.getText().toString().length() < 8) {

                    mcurrentTimePMfrom.set(Calendar.HOUR_OF_DAY, 13);
                    mcurrentTimePMfrom.set(Calendar.MINUTE, 30);
                    mcurrentTimePMfrom.set(Calendar.AM_PM, Calendar.PM);
                    Log.d("hour", String.valueOf(hour) + ":" + String.valueOf(minute));

                } else {

                    String timeArray[] = timePMfrom.getText().toString().split(":");
                    String hour = timeArray[0].toString();
                    String minutes = timeArray[1].toString();
                    String seconds = timeArray[2].toString();

                    mcurrentTimePMfrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    mcurrentTimePMfrom.set(Calendar.MINUTE, Integer.parseInt(minutes));
                    mcurrentTimePMfrom.set(Calendar.SECOND, Integer.parseInt(seconds));
                    mcurrentTimePMfrom.set(Calendar.AM_PM, Calendar.PM);
                }

                TimePickerDialog time_pickerPMfrom = new TimePickerDialog(ProfileSettings.this, android.R.style.Theme_Material_Light_Dialog, available_time, mcurrentTimePMfrom.get(Calendar.HOUR_OF_DAY), mcurrentTimePMfrom.get(Calendar.MINUTE), true);//Yes 24 hour time
                time_pickerPMfrom.setTitle("Select Session2 Time");
                time_pickerPMfrom.show();
                break;

            case R.id.timePMto:
                AM = false;
                From = false;
                Calendar mcurrentTimePMto = Calendar.getInstance();
                if (timePMto.getText().toString().isEmpty() || timePMto.getText().toString().contains("null")
                        || PMto.contains("null") || timePMto.getText().toString().length() < 8) {
                    mcurrentTimePMto.set(Calendar.HOUR_OF_DAY, 23);
                    mcurrentTimePMto.set(Calendar.MINUTE, 30);
                    mcurrentTimePMto.set(Calendar.AM_PM, Calendar.PM);

                    Log.d("hour", String.valueOf(hour) + ":" + String.valueOf(minute));

                } else {

                    String timeArray[] = timePMto.getText().toString().split(":");
                    String hour = timeArray[0].toString();
                    String minutes = timeArray[1].toString();
                    String seconds = timeArray[2].toString();

                    mcurrentTimePMto.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    mcurrentTimePMto.set(Calendar.MINUTE, Integer.parseInt(minutes));
                    mcurrentTimePMto.set(Calendar.SECOND, Integer.parseInt(seconds));
                    mcurrentTimePMto.set(Calendar.AM_PM, Calendar.PM);


                }


                TimePickerDialog time_pickerPMto = new TimePickerDialog(ProfileSettings.this, android.R.style.Theme_Material_Light_Dialog, available_time, mcurrentTimePMto.get(Calendar.HOUR_OF_DAY), mcurrentTimePMto.get(Calendar.MINUTE), true);//Yes 24 hour time
                time_pickerPMto.setTitle("Select Session2 Time");
                time_pickerPMto.show();
                break;
        }
    }

    /**
     * Needs both range fields filled, then selects every day from the From day to the To day on
     * calendarView. Example: From day 3 and To day 5 selects days 3, 4 and 5, while a To day
     * before From yields an empty list for the calendar.
     */
    private void checkFromToDates() {
        if (!validateFromDate()) {
            return;
        }
        if (!validateToDate()) {
            return;
        } else {
            setCheckedDates(datesBetween(localAvailableFromDate, localAvailableToDate));

        }
    }

    /**
     * Only the presence of text is checked. Since the picker listener fills the text and the
     * LocalDate together, a filled field means the date is set.
     */
    private boolean validateToDate() {
        if (etavailableDatesTo.getText().toString().isEmpty()) {
            etavailableDatesTo.requestFocus();
            layout_availableDatesTo.setErrorEnabled(true);
            layout_availableDatesTo.setError("Select To Date");
            return false;
        } else {
            layout_availableDatesTo.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateFromDate() {
        if (etavailableDatesFrom.getText().toString().isEmpty()) {
            etavailableDatesFrom.requestFocus();
            layout_availableDatesFrom.setErrorEnabled(true);
            layout_availableDatesFrom.setError("Select From Date");
            return false;
        } else {
            layout_availableDatesFrom.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Turns each LocalDate into a Calendar at midnight in the device time zone. It then shows
     * calendarView and hands it the whole range through setSelectedDates.
     */
    private void setCheckedDates(List<LocalDate> enclosedDatesList) {

        List<Calendar> calendarsList = new ArrayList<>();
        for (int i = 0; i < enclosedDatesList.size(); i++) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            LocalDate ldt = enclosedDatesList.get(i);
            // atStartOfDay with the system zone gives the local midnight instant, so the day does
            // not shift when converted to a Date.
            Date out = Date.from(ldt.atStartOfDay(ZoneId.systemDefault()).toInstant());
            Log.d("test", "Response Empty date is " + out);
            Calendar calendarNewObj = Calendar.getInstance();
            calendarNewObj.setTime(out);
            calendarsList.add(calendarNewObj);

            System.out.println("Current Date: " + calendarsList.size());
        }
        calendarView.setVisibility(View.VISIBLE);

        calendarView.setSelectedDates(calendarsList);

    }

    /**
     * Includes both ends and steps one day at a time. Equal ends give one day, and a start after
     * the end gives an empty list. Both arguments must be non-null, since the loop calls isAfter
     * and plusDays on them.
     */
    public List<LocalDate> datesBetween(LocalDate localDateFrom, LocalDate localDateTo) {
        List<LocalDate> result = new ArrayList<>();
        for (LocalDate date = localDateFrom; !date.isAfter(localDateTo); date = date.plusDays(1)) {
            result.add(date);
        }
        return result;
    }

    /**
     * Writes the picked day into myCalendar and CalendarPost, shows it as dd-MM-yyyy in the From
     * field and keeps an ISO copy as a LocalDate. The month from the picker is zero-based,
     * matching Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            CalendarPost.set(Calendar.YEAR, year);
            CalendarPost.set(Calendar.MONTH, monthOfYear);
            CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            availableDateFrom = sdf.format(myCalendar.getTime());

            Log.d("tester ", "d" + availableDateFrom);
            etavailableDatesFrom.setText(availableDateFrom);


            // LocalDate.parse expects ISO yyyy-MM-dd, so the day is formatted again in that
            // pattern rather than reusing the dd-MM-yyyy display text.
            localAvailableFromDate = LocalDate.parse(
                    new SimpleDateFormat("yyyy-MM-dd").
                            format(myCalendar.getTime()));
        }
    };

    /**
     * Mirror of dateFrom for the To field, ending in localAvailableToDate.
     */
    DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            CalendarPost.set(Calendar.YEAR, year);
            CalendarPost.set(Calendar.MONTH, monthOfYear);
            CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            availableDateTo = sdf.format(myCalendar.getTime());
            Log.d("tester ", "d" + availableDateFrom);
            etavailableDatesTo.setText(availableDateTo);

            localAvailableToDate = LocalDate.parse(
                    new SimpleDateFormat("yyyy-MM-dd").
                            format(myCalendar.getTime()));

        }
    };
    /**
     * Shared by all four time pickers, with the AM and From flags set in onClick choosing the
     * target. The picked time is stamped onto today's date as dd-MM-yyyy HH:mm:ss, and that full
     * string goes into the matching session field. Only the part after the space, HH:mm:ss, is
     * shown in the text field.
     */
    TimePickerDialog.OnTimeSetListener available_time = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String am_pm = "";
            if (hourOfDay < 12) {
                am_pm = "AM";
            } else {
                am_pm = "PM";
            }
            myCalendarSet = Calendar.getInstance();
            myCalendarSet.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendarSet.set(Calendar.MINUTE, minute);
            myCalendarSet.set(Calendar.SECOND, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            String date_with_timing = sdf.format(myCalendarSet.getTime());
            Log.d("datetime", date_with_timing + " " + am_pm);

            // For session one the AM/PM test accepts either value, so any hour is taken, while
            // session two needs PM, meaning hour 12 or later. Example: 10:15 picked for a
            // session-two field leaves it unchanged and shows the invalid timings toast. 14:05
            // picked for the session-one end is stored and shown as 14:05:00.
            if (AM && From && (am_pm.contains("AM") || am_pm.contains("PM"))) {
                Amfrom = date_with_timing;
                Log.d("AmFrom", Amfrom);
                // Splitting on the single space separates the date part from the time, and index 1
                // is the HH:mm:ss text put into the field.
                String from[] = Amfrom.split(" ");
                timeAMfrom.setText(from[1].toString());
            } else if (AM && !From && (am_pm.contains("AM") || am_pm.contains("PM"))) {
                AMto = date_with_timing;
                Log.d("AMto", AMto);
                String to[] = AMto.split(" ");
                timeAMto.setText(to[1].toString());
            } else if (!AM && From && am_pm.contains("PM")) {
                PMfrom = date_with_timing;
                Log.d("PMfrom", PMfrom);
                String eveningFrom[] = PMfrom.split(" ");
                timePMfrom.setText(eveningFrom[1].toString());
            } else if (!AM && !From && am_pm.contains("PM")) {
                PMto = date_with_timing;
                Log.d("PMto", PMto);
                String eveningTo[] = PMto.split(" ");
                timePMto.setText(eveningTo[1].toString());
            } else {
                showToast("Please select valid Timings");
            }
        }
    };

    /**
     * Posts hospitalId and the unavailable calendar's selected days to the edit endpoint, and
     * reloads the dates on success. A progress dialog is shown first, and each response path
     * dismisses it.
     */
    private void saveAdditionalData() {
        dates_list.clear();

        showProgressDialog();


        JSONObject updateProfileDataObject = new JSONObject();
        try {

            updateProfileDataObject.put("hospitalId", hospitalId);
            dates_list = new ArrayList<>();
            List<Calendar> calendarList = unAvailableCalendarView.getSelectedDates();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < calendarList.size(); i++) {
                Calendar calendar = calendarList.get(i);
                Date d = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println("Current Date: " + sdf.format(d));
                jsonArray.put(sdf.format(d));

            }
            updateProfileDataObject.put("availabilityDates", jsonArray);

        } catch (JSONException e) {

        }
        Log.d("save", "profileObjectUnavailable   " + updateProfileDataObject.toString());

        Log.d("res:", " Unavailable URL  https://clinic-api.example/dot/api/provider/doctorEdit");
        VolleyPostRequestNew jsonRequest = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot/api/provider/doctorEdit", updateProfileDataObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res Unavailable  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            getAdditionalInfo(hospitalId);
                            Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
//error response
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));

    }

    /**
     * Posts the available calendar's selected days to the available edit endpoint. Success reloads
     * the dates and then shows the toast, and the progress dialog shown here is dismissed on every
     * reply path.
     */
    private void saveAdditionalDataNew(String flag) {
        dates_list.clear();

        showProgressDialog();

        JSONObject updateProfileDataObject = new JSONObject();
        try {
            dates_list = new ArrayList<>();
            List<Calendar> calendarList = calendarView.getSelectedDates();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < calendarList.size(); i++) {
                Calendar calendar = calendarList.get(i);
                Date d = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println("Current Date: " + sdf.format(d));
                jsonArray.put(sdf.format(d));

            }
            updateProfileDataObject.put("availabilityDates", jsonArray);


        } catch (JSONException e) {

        }
        Log.d("save", "profileObjec t  available   " + updateProfileDataObject.toString());

        Log.d("res:", " available URL  https://clinic-api.example/dot/api/provider/doctorAvailableEdit");
        VolleyPostRequestNew jsonRequest = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot/api/provider/doctorAvailableEdit", updateProfileDataObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res available  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            getAdditionalInfo(hospitalId);
                            Log.d("res:", "called");


                            Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
//error response
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));

    }

    /**
     * Runs after YES in showAlert for available mode. It resends the same day list and
     * doctorStatus to the notifications endpoint; success saves through saveAdditionalDataNew,
     * while a refusal or an empty reply reloads the dates.
     */
    private void checkUnAvailableNotificationsForAvailableDates() {

        JSONObject checkPost = new JSONObject();
        try {
            dates_list = new ArrayList<>();
            List<Calendar> calendarList = calendarView.getSelectedDates();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < calendarList.size(); i++) {
                Calendar calendar = calendarList.get(i);
                Date d = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println("Current Date: " + sdf.format(d));
                jsonArray.put(sdf.format(d));

            }
            checkPost.put("availabilityDates", jsonArray);
            checkPost.put("doctorStatus", "available");


        } catch (JSONException e) {

        }


        VolleyPostRequestNew notificationsCheckRequest = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/dot" + ServerRequests.doctorCheckUnAvailableNotifications, checkPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", " res available  " + response.toString());
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            showToast("Succesfully Updated");
                            saveAdditionalDataNew("No");

                        } else {
                            getAdditionalInfo(hospitalId);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    getAdditionalInfo(hospitalId);

                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {


                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(notificationsCheckRequest);
        notificationsCheckRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));


    }


    //adds
    public void getAddDetails() {

        // Loads the doctor ads, hands the raw array to PregAppApplication, builds up to five
        // AdModel entries and starts the auto-scroll. adsUrl and adsDesc are required: a missing
        // one throws, and because the adapter and timer sit in the same try, no strip is set up
        // for that response.
        adModelArrayList = new ArrayList<>();

        VolleyGetArrayRequest adsRequest = new VolleyGetArrayRequest("https://clinic-api.example/dot/api/ads/Doctor",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // dismissDialog runs on every successful reply, whether or not it holds
                        // any ads.
                        dismissDialog();
                        if (response.length() > 0) {
                            Log.d("test", "ads response :" + response);

                            try {
                                PregAppApplication.setAdvertisement(response);
                                // Caps the strip at five ads. Example: 8 ads give pages 0 to 4,
                                // and 3 ads give pages 0 to 2.
                                for (int i = 0; i < 5 && i < response.length(); i++) {
                                    adModel = new AdModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // The image URL is set only when a file object is present;
                                    // otherwise the model gets no file name.
                                    if (!jsonObject.isNull("file")) {
                                        JSONObject imageObject = jsonObject.getJSONObject("file");
                                        advertisementUrl = "https://clinic-api.example/dot/file/" + imageObject.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                    }

                                    adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                                    adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                                    adModelArrayList.add(adModel);
                                }
                                // The adapter receives the list built in this call, because
                                // adModelArrayList was replaced with a new list at the start of
                                // getAddDetails.
                                advertisementStrip.setAdapter(new AdViewPagerAdapter(ProfileSettings.this, adModelArrayList));
                                // auto-scrolls the ad strip, showing the close button after a full cycle
                                final Handler handler = new Handler();
                                // Runs on the thread that created handler, the one running this
                                // Volley response callback, which is the main thread, so it may
                                // change the ViewPager. With 3 ads, the timer shows pages 0, 1 and
                                // 2. The next tick finds currentPage equal to 3, resets it to 0,
                                // reveals the close button and shows page 0 again.
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        if (currentPage == adModelArrayList.size()) {
                                            currentPage = 0;
                                            close_add.setVisibility(View.VISIBLE);


                                        }
                                        advertisementStrip.setCurrentItem(currentPage++, true);

                                    }
                                };

                                // Any earlier timer is cancelled first, so repeated ad loads do
                                // not stack several scrollers.
                                if (swipeTimer != null) {
                                    swipeTimer.cancel();
                                }
                                swipeTimer = new Timer();
                                // The first tick comes after 2.5 seconds and then every 2.5
                                // seconds. The timer thread only posts to the handler and never
                                // touches views itself.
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
                            // An empty ad list gives a retry toast, and the strip keeps its
                            // earlier adapter, if there is one.
                            showToast(getResources().getString(R.string.try_again));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(adsRequest);
        adsRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));
    }

    /**
     * Called by the unavailable dates adapter when a row's session choice changes. It maps
     * "Session1" to notSession1, "Session2" to notSession2 and any other value to notAvailableDay,
     * then records that status for the date.
     */
    @Override
    public void ItemClicked(String result, int pos, String date) {


        String unAvailableSessionString = "";
        if (result.equals("Session1")) {
            unAvailableSessionString = "notSession1";

        } else if (result.equals("Session2")) {
            unAvailableSessionString = "notSession2";
        } else {
            unAvailableSessionString = "notAvailableDay";

        }
        // Keeps one entry per date: a match is removed and the new value appended, and a miss at
        // the last index appends. Example: [d1 notSession1] becomes [d1 notSession2] after d1 with
        // Session2. A following d2 with any other value gives [d1 notSession2, d2
        // notAvailableDay]. Replacing an entry moves that date to the end.
        if (selectedSessionValuesList.size() > 0) {
            for (int i = 0; i < selectedSessionValuesList.size(); i++) {
                //checking if selected session contains selected date
                String contentSessionSplitArray[] = selectedSessionValuesList.get(i).split(" ");
                if (date.equals(contentSessionSplitArray[0])) {
                    //if selected session contains selected date then remove all content related to that date and add new string
                    selectedSessionValuesList.remove(i);
                    selectedSessionValuesList.add(date + " " + unAvailableSessionString);
                    break;


                } else {
                    if (i == selectedSessionValuesList.size() - 1) {
                        selectedSessionValuesList.add(date + " " + unAvailableSessionString);
                        break;

                    }

                }

            }
        } else {
            selectedSessionValuesList.add(date + " " + unAvailableSessionString);
        }

    }

}
