/*
 * Shows the patient's due date on a calendar and, when another day is picked, fetches zodiac facts
 * for that day from a server and shows them in an alert dialog. onCreate parses the DUE_DATE
 * extra, moves the CalendarView to it, and registers a listener that formats the chosen day and
 * passes it to getZodiacInformation. Both fetch methods write parsed fields into the shared
 * patientModel. getZodiacInformation uses a queue owned by this activity, created on first use and
 * stopped in onDestroy, while displayZodiacInformation uses the application-wide queue and
 * displays nothing.
 */
package com.evlevan.dot.Patient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PatCalendarEvent extends BaseActivityPatient {

    CalendarView calendarView;
    TextView dateDisplay;

    PatientModel patientModel;
    /**
     * Stays null until the first date selection and is reset to null in onDestroy, so a later call
     * builds a fresh queue.
     */
    RequestQueue zodiacRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_calendar_event);
        customActiobar(getString(R.string.due_date));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(),this);
        patientModel = new PatientModel();

        // DUE_DATE arrives as day-month-year
        String temp = getIntent().getStringExtra("DUE_DATE");
        // Needs exactly three dash-separated numbers: a missing extra throws NullPointerException
        // on split, and too few parts or non-digits throw from indexing or parseInt inside
        // onCreate.
        String[] tempArray = temp.split("-");
        final int day = Integer.parseInt(tempArray[0]);
        final int month = Integer.parseInt(tempArray[1]);
        int year = Integer.parseInt(tempArray[2]);

        // getInstance starts at the current moment, so only year, month and day are replaced and
        // the time of day stays as now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,year);
        // Calendar months are zero-based, so month 3 from the extra becomes 2 here.
        c.set(Calendar.MONTH,month-1);
        c.set(Calendar.DAY_OF_MONTH,day);
        long milliTime = c.getTimeInMillis();
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        // The two true flags animate the move and center the due date in the view.
        calendarView.setDate(milliTime, true, true);
        calendarView.setWeekDayTextAppearance(R.style.MyErrorText);


        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                
                // The listener's month is zero-based, so adding 1 restores the extra's
                // day-month-year form: dayOfMonth 7, month 2, year Y gives "7-3-Y", with no zero
                // padding.
                String date = dayOfMonth + "-"+(month+1)+"-"+year;
                getZodiacInformation(date);
            }

        });

    }

    public void getZodiacInformation(String zodiacDate){
        // The formatted date is appended unchanged as the last path segment.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://app-server.example/dot/api/patient/zodiacDate/" + zodiacDate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty JSON object is handled like a failed response: only dismissDialog runs.
                if (response.length() > 0) {
                    try {
                        // Compared as text, so a boolean true also matches because getString
                        // converts it; a missing "success" key throws and is only logged by the
                        // outer catch.
                        if (response.getString("success").equals("true")) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                // If any of the four keys is missing, getString throws before the
                                // dialog is built, so nothing is shown for that response.
                                patientModel.setZodiacName(jsonObject.getString("zodiacName"));
                                patientModel.setBirthColour(jsonObject.getString("birthColour"));
                                patientModel.setBirthStone(jsonObject.getString("birthStone"));
                                patientModel.setFamousPersonalities(jsonObject.getString("famousPersonalities"));


                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PatCalendarEvent.this);

// Set the Alert Dialog Message
                                builder
                                        .setTitle("Due Date Facts:")
                                        .setMessage("Zodiac sign :"+patientModel.getZodiacName()+
                                                "\n"+"Birth stone :"+patientModel.getBirthStone()+
                                                "\n"+"Birth colour :"+patientModel.getBirthColour()+
                                                "\n"+"Famous personalities :"+patientModel.getFamousPersonalities())
                                        .setCancelable(true)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    // Closes the dialog; setCancelable(true) also lets
                                                    // the back button close it.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alertZodiac = builder.create();

// Show the Alert Dialog box
                                alertZodiac.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                        } else {
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, any open progress dialog is closed before the
                // toast appears.
                dismissDialog();
                Toast.makeText(PatCalendarEvent.this, "Unable to load due date facts", Toast.LENGTH_SHORT).show();
            }
        });
        // The same queue is reused for every later date selection.
        if (zodiacRequestQueue == null) {
            zodiacRequestQueue = Volley.newRequestQueue(this);
        }
        zodiacRequestQueue.add(volleyGetRequest);  
    }

    @Override
    protected void onDestroy() {
        if (zodiacRequestQueue != null) {
            // Stopping halts the queue's dispatch threads; nulling the field keeps
            // getZodiacInformation from adding to a stopped queue.
            zodiacRequestQueue.stop();
            zodiacRequestQueue = null;
        }
        super.onDestroy();
    }

    public void displayZodiacInformation(){
        // Differs from getZodiacInformation: no date in the path, only three fields are stored, no
        // dialog is shown, and the error listener is empty.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://app-server.example/dot/api/patient/zodiac", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                patientModel.setZodiacName(jsonObject.getString("zodiacName"));
                                patientModel.setBirthColour(jsonObject.getString("birthColour"));
                                patientModel.setBirthStone(jsonObject.getString("birthStone"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Goes to the application-wide queue, so onDestroy does not stop this request.
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
    }

}
