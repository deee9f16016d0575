/*
 * Lets a patient or a doctor attach a medical-history question, an answer and an answer date to a
 * patient record. onCreate works out who is using the screen, loads the question list into the
 * search box's dropdown and starts an advertisement strip. Add validates the three fields and
 * posts them to the server, then reopens the records screen. Both network calls share one Volley
 * queue and a per-call flag that allows a single re-login and resend when a request gets no server
 * response. The ad strip is cycled by a Timer that posts page changes back to the main thread.
 */
package com.evlevan.dot.Doctor;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHistory extends BaseActivity {
    EditText dateofAnswer,answer;

    /**
     * Starts as the current date and keeps the last picked date, so reopening the picker shows the
     * previous choice.
     */
    Calendar myCalendar;


    String addDesription,addsUrl,advertisementUrl;
    ViewPager advertisementStrip;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    /**
     * Static, so the ad pager position carries over between instances of this screen.
     */
    private static int currentPage = 0;
    AdModel adModel = new AdModel();

    SearchView searchView;
    String questionName;
    AutoCompleteTextView question;
    /**
     * Null until a question is picked from the dropdown; validateQuestion relies on this, and
     * typing text alone never sets it.
     */
    String  questionId;
    /**
     * Only patientIdEmr is assigned here; it becomes the patient segment of the submit URL.
     */
    String  patientIdEmr,patientOPIDnew,patientId;
    Button addQuestion;

    IdNameAdapter idNameAdapter;
    ArrayList<IdNameModel> questionsList;
    RequestQueue requestQueue;
    TextInputLayout layout_autoCompleteTextView,layoutdateofAnswer,layoutAnswer;
    Button close_add;
    RelativeLayout relativeLayout_bottom,relativeLayout_bottomdoc;
    String loginType;
    /**
     * Created only when getAddDetails reaches the ad setup; it stays null if parsing throws first.
     */
    Timer timer;
    /**
     * One flag per request type, each allowing one re-login and resend before giving up.
     */
    boolean questionsRetried, historyRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.add_history);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        customActiobar(getString(R.string.title_add_question));
        setUpPatientBottomBar(AddHistory.this);
        settingsType(PatientMenu.getPatientMenu(),AddHistory.this);
        setUpDoctorBottomBar(DrMenu.getdrMenu(),AddHistory.this);
        settingsTypeDoc(DrMenu.getdrMenu(),AddHistory.this);
        questionsList = new ArrayList<IdNameModel>();
        requestQueue = Volley.newRequestQueue(this);
        myCalendar = Calendar.getInstance();
        searchView = (SearchView)findViewById(R.id.searchview);
        searchView.setIconified(false);
        searchView.setQueryHint(getResources().getString(R.string.select_question));
        answer = (EditText)findViewById(R.id.answer);
        dateofAnswer = (EditText)findViewById(R.id.selectDate);

        layoutAnswer = (TextInputLayout) findViewById(R.id.layout_answer);

        close_add = (Button) findViewById(R.id.close_add);
        relativeLayout_bottom = (RelativeLayout)findViewById(R.id.bottomLayput);
        relativeLayout_bottomdoc = (RelativeLayout)findViewById(R.id.bottomLayputdoc);

        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        layout_autoCompleteTextView = (TextInputLayout) findViewById(R.id.layout_autoCompleteTextView);
        layoutdateofAnswer = (TextInputLayout) findViewById(R.id.layout_date);
        addQuestion = (Button)findViewById(R.id.add);

        // With no extras, loginType becomes the text "null", which sends the screen down the
        // doctor branch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginType = extras.getString("EMRTYPE");
        }else {
            loginType = "null";
        }
        // The patient path takes the patient id from the launching intent and shows the patient
        // bottom bar; every other loginType uses the doctor's currently selected patient and shows
        // the doctor bar.
        if (loginType.equals("Patient")) {
            relativeLayout_bottom.setVisibility(View.VISIBLE);
            relativeLayout_bottomdoc.setVisibility(View.GONE);
            patientIdEmr= extras.getString("patientId");
        } else {
            patientIdEmr= SearchPatient.getCurrentPatientIdEmr();
            relativeLayout_bottom.setVisibility(View.GONE);
            relativeLayout_bottomdoc.setVisibility(View.VISIBLE);
        }
        getQuestionsList();

        addQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs on each tap, so with no connection the form is
                // neither validated nor sent.
                if(new NetworkConnectionDetector(AddHistory.this).isConnectingToInternet())
                {
                    submitForm();
                }else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        dateofAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on whatever date myCalendar holds, today on first use.
                new DatePickerDialog(AddHistory.this, answerDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        getAddDetails();
    }

    DatePickerDialog.OnDateSetListener answerDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only year, month and day are changed; the picker's month is zero-based, as Calendar
            // expects.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateLabel();


        }
    };

    private void updateDateLabel() {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII; picking day 5 of the third month (monthOfYear 2)
        // yields "05-03-" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateofAnswer.setText(sdf.format(myCalendar.getTime()));
    }
    private void submitForm() {
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time.
        if (!validateQuestion()) {

            return;
        }
        if (!validateAnswer()) {

            return;
        }

        if (!validateSelectDate()) {

            return;
        }

        // Cleared on every submission so each attempt gets its own single re-login retry.
        historyRetried = false;
        addHistoryQuestion();

    }

    private boolean validateQuestion() {
        // A question counts as chosen only through the dropdown's item click, not by typed text.
        if (questionId == null) {
            layout_autoCompleteTextView.setError(getString(R.string.error_question));
            layout_autoCompleteTextView.requestFocus();
            return false;
        }  else {
            // Turning error display off also clears the message left by an earlier failed attempt.
            layout_autoCompleteTextView.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateAnswer() {
        if (answer.getText().length() == 0) {
            layoutAnswer.setError(getString(R.string.error_selectdate));
            layoutAnswer.requestFocus();
            return false;
        } else {
            layoutAnswer.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateSelectDate() {
        // Empty is the only rejected value; the text format is not checked here.
        if (dateofAnswer.getText().length() == 0) {
            layoutdateofAnswer.setError(getString(R.string.error_selectdate));
            layoutdateofAnswer.requestFocus();
            return false;
        } else {
            layoutdateofAnswer.setErrorEnabled(false);
        }

        return true;
    }


    public void getQuestionsList() {
        VolleyGetArrayRequest questionsRequest = new VolleyGetArrayRequest("https://backend.example/dot/admData/questions?question=",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        questionsRetried = false;
                        // An empty array leaves the dropdown without an adapter.
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    IdNameModel idname = new IdNameModel();
                                    idname.setId(obj.getString("questionId"));
                                    idname.setName(obj.getString("question"));
                                    // Entries are appended to the list held by the field, and the
                                    // adapter is rebuilt over the growing list on each pass.
                                    questionsList.add(idname);
                                    idNameAdapter = new IdNameAdapter(AddHistory.this, android.R.layout.simple_dropdown_item_1line,questionsList);
                                    // search_src_text is the text field inside the SearchView, so
                                    // suggestions appear under the search box.
                                    question = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
                                    question.setThreshold(0);
                                    question.setAdapter(idNameAdapter);

                                    // Opens the dropdown as soon as the field gains focus, before
                                    // anything is typed.
                                    question.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        public void onFocusChange(View view, boolean hasFocus) {
                                            if (hasFocus)
                                            {
                                                question.showDropDown();
                                            }
                                        }
                                    });
                                    question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            // The chosen model supplies both the name written back
                                            // into the box and the id later sent in the submit
                                            // URL.
                                            IdNameModel idNameModel = (IdNameModel) parent.getAdapter().getItem(position);
                                            questionName = idNameModel.getName();
                                            questionId = idNameModel.getId();
                                            question.setText(questionName);
                                            Log.d("AllLabOrders", "questionId : " +  questionId);
                                        }
                                    });

                                } catch (JSONException e) {
                                    // A malformed entry is skipped and the loop goes on with the
                                    // next one.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A non-null networkResponse means the server replied with an error, so no
                        // re-login is attempted.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!questionsRetried) {
                            questionsRetried = true;
                            // With no response at all, the code logs in again once and reissues
                            // this same request from the success callback.
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getQuestionsList();
                                }
                            }, AddHistory.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }

                });

        requestQueue.add(questionsRequest);

        // Zero initial timeout, one retry, backoff multiplier 1.
        questionsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    public void addHistoryQuestion() {
        showProgressDialog();
        // The date text goes into the query as is; when set through the picker it holds only
        // digits and dashes.
        String times = dateofAnswer.getText().toString();
        String answers = null;
        try {
            // Encoded as form data, so an answer such as "fever & cough" is sent as
            // "fever+%26+cough" and cannot break the query string.
            answers = URLEncoder.encode(String.valueOf(answer.getText()),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError("UTF-8 is unknown");
        }

        // Patient id and question id sit in the path, while answer and date go as query
        // parameters; the POST body is null.
        String url = "https://backend.example/dot/api/encounter/opDetails/"+patientIdEmr+"/medicalHistory/"+questionId+"?answer="+answers+"&answerDate="+times;
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            // Resetting the flag lets a later submission retry again.
                            historyRetried = false;
                            if(loginType.equals("Patient"))
                            {
                                Intent intent = new Intent(AddHistory.this, PatElectronicMedicalRecords.class);
                                // Both branches reopen their records screen on tab index 2;
                                // CLEAR_TOP drops the screens stacked above it.
                                intent.putExtra("tabsContainer", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                dismissDialog();
                            }else {
                                Intent intent = new Intent(AddHistory.this, DoctorEMR.class);
                                intent.putExtra("tabsContainer", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                dismissDialog();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is closed first; a retry reopens it through
                        // addHistoryQuestion.
                        dismissDialog();
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!historyRetried) {
                            historyRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    addHistoryQuestion();
                                }
                            }, AddHistory.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                });
        requestQueue.add(volleyPostRequestNew);
        volleyPostRequestNew.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so its task stops posting page changes after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        // Stops the queue's dispatchers so no further requests from this screen are processed.
        requestQueue.stop();
        super.onDestroy();
    }


     public void getAddDetails()
    {
        // A fresh list each call, so ads never pile up from earlier loads.
        adModelArrayList = new ArrayList<>();
        JSONArray jsonArray = PregAppApplication.getAdvertisement();
        try {
            // Reads at most five ads; a null array skips the loop and leaves the pager with an
            // empty list.
            for(int i=0;jsonArray != null && i<Math.min(5, jsonArray.length());i++) {
                adModel = new AdModel();
                JSONObject object = jsonArray.getJSONObject(i);
                // Ads without a file keep no image URL; adsUrl and adsDesc are still read and are
                // required, so a missing one throws and skips the adapter and timer setup.
                if(!object.isNull("file")) {
                    JSONObject object1 = object.getJSONObject("file");
                    String fileName = object1.getString("newFileName");
                    advertisementUrl = "https://backend.example/dot/file/" + fileName;
                    adModel.setNewFileName(advertisementUrl);
                }
                adModel.setAdsUrl(object.getString("adsUrl"));
                adModel.setAdsDesc(object.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }

            advertisementStrip.setAdapter(new AdViewPagerAdapter(AddHistory.this, adModelArrayList));

            // Created on the main thread, so posted runnables change pager pages on the UI thread
            // while the Timer runs on its own thread.
            final Handler handler = new Handler();
            // Cycles the ad pager and shows the close button after a full pass
            final Runnable Update = new Runnable() {
                @Override
                public void run() {
                    // With three ads, pages 0, 1 and 2 show in turn; on the next tick currentPage
                    // is 3, so the close button appears and the strip returns to page 0. With no
                    // ads, this branch fires on every tick.
                    if (currentPage == adModelArrayList.size()) {
                        close_add.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };

            timer = new Timer();
            // First tick after 2500 ms, then one every 2500 ms until onDestroy cancels it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 2500);
        }catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
