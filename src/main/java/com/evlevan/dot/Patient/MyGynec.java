/*
 * Shows the patient's current doctor from values saved in the PatProfilePref and MyPref_Patient
 * preferences and hides every blank field, then loads the doctor's profile pictures into a
 * three-column grid that opens a full-screen viewer on tap. In onCreate, displayDoctorDetails must
 * run first, because it sets providerId, doctorName and doctorPic, which the chat button,
 * getDoctorImages and the image titles use. getActiveBookings runs alongside and only updates the
 * two static fields. Both requests go through the application-wide queue from PregAppApplication.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient's doctor: the doctor details kept in PatProfilePref, the doctor's profile pictures,
 * chat with the doctor and change of doctor. It also records the patient's active bookings, which
 * DoctorsListAdapter checks before a change of doctor.
 */
public class MyGynec extends BaseActivityPatient implements ReportsViewAdapter.ItemListener {

    /**
     * Number of entries in the active-bookings answer (the last entry holds the counts, so more
     * than 1 means at least one booking) and the status of the first booking.
     */
    public static int appointmentsCount;
    /**
     * Reset to empty when the answer has no entries or the first entry has no status; left
     * unchanged when the request fails.
     */
    public static String bookingstatusinDr = "";

    ImageView dr_pic;
    TextView dr_name, dr_speciality, dr_qualification, dr_experience, dr_hospital, dr_profile,
            dr_charges, dr_timings, dr_website, empty_images;
    Button btn_chat, btn_change_doctor;
    RecyclerView recyclerView_images;
    ReportsViewAdapter reportsViewAdapter;
    /**
     * Replaced on each images response and passed whole to the viewer on a tap, so tap positions
     * index into this list.
     */
    ArrayList<GridItemModel> imagesList = new ArrayList<>();
    /**
     * Set from preferences in displayDoctorDetails; doctorPic stays null when there is no usable
     * picture URL.
     */
    String providerId, doctorName, doctorPic, patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gynec);
        customActiobar(getString(R.string.my_doctor));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);

        dr_pic = (ImageView) findViewById(R.id.dr_pic);
        dr_name = (TextView) findViewById(R.id.dr_name);
        dr_speciality = (TextView) findViewById(R.id.dr_speciality);
        dr_qualification = (TextView) findViewById(R.id.dr_qualification);
        dr_experience = (TextView) findViewById(R.id.dr_experience);
        dr_hospital = (TextView) findViewById(R.id.dr_hospital);
        dr_profile = (TextView) findViewById(R.id.dr_detailed_profile);
        dr_charges = (TextView) findViewById(R.id.dr_charges);
        dr_timings = (TextView) findViewById(R.id.dr_timings);
        dr_website = (TextView) findViewById(R.id.dr_website);
        empty_images = (TextView) findViewById(R.id.empty_images);
        btn_chat = (Button) findViewById(R.id.btn_chat_doctor);
        btn_change_doctor = (Button) findViewById(R.id.btn_change_doctor);
        recyclerView_images = (RecyclerView) findViewById(R.id.recyclerView_images);
        // Three images per grid row.
        recyclerView_images.setLayoutManager(new GridLayoutManager(this, 3));

        // Passed to the chat screen; null when no PatientId is stored.
        patientId = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("PatientId", null);
        // Runs before the requests below, since getDoctorImages needs providerId and uses
        // doctorName as the title of each image.
        displayDoctorDetails();

        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGynec.this, PatChatting.class);
                intent.putExtra("DOCTOR_NAME", doctorName);
                // Null when the doctor has no usable picture URL.
                intent.putExtra("DOCTOR_IMAGE", doctorPic);
                intent.putExtra("PatientId", patientId);
                intent.putExtra("DoctorId", providerId);
                startActivity(intent);
            }
        });

        btn_change_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes so it is not left on the back stack behind the doctor list.
                startActivity(new Intent(MyGynec.this, DoctorsList.class));
                finish();
            }
        });

        getActiveBookings();
        getDoctorImages();
    }

    private void displayDoctorDetails() {
        SharedPreferences doctorPref = getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
        providerId = doctorPref.getString("providerId", null);
        doctorName = doctorPref.getString("firstName", null);
        String drPicUrl = doctorPref.getString("DrPic", null);

        // A missing name still shows the prefix on its own.
        dr_name.setText("Dr. " + valueOf(doctorName));
        showLine(dr_speciality, "", doctorPref.getString("speciality", null));
        showLine(dr_qualification, "Qualification : ", doctorPref.getString("qualification", null));
        showLine(dr_experience, "Experience : ", doctorPref.getString("experience", null));
        // The hospital name comes from the patient's preferences, not the doctor's.
        showLine(dr_hospital, "Hospital : ", getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("hospitalName", null));
        showLine(dr_profile, "", doctorPref.getString("detailedProfile", null));
        showLine(dr_website, "Website : ", doctorPref.getString("websiteUrl", null));

        // Example: a video charge of 500 and a follow-up charge of 200 with no review charge give
        // two lines, Video consultation : Rs. 500 and Follow up : Rs. 200; with none of the three,
        // the charges view is hidden.
        StringBuilder charges = new StringBuilder();
        appendLine(charges, "Video consultation : Rs. ", doctorPref.getString("videoCharges", null));
        appendLine(charges, "Review : Rs. ", doctorPref.getString("reviewCharges", null));
        appendLine(charges, "Follow up : Rs. ", doctorPref.getString("followUpCharges", null));
        showLine(dr_charges, "", charges.toString());

        StringBuilder timings = new StringBuilder();
        String morningStart = valueOf(doctorPref.getString("appointmentMorningStartTime", null));
        String morningEnd = valueOf(doctorPref.getString("appointmentMorningEndTime", null));
        String eveningStart = valueOf(doctorPref.getString("appointmentEveningStartTime", null));
        String eveningEnd = valueOf(doctorPref.getString("appointmentEveningEndTime", null));
        // A time range is shown only when both of its ends exist, so a morning start without an
        // end adds no morning line.
        if (!morningStart.isEmpty() && !morningEnd.isEmpty()) {
            appendLine(timings, "Morning : ", morningStart + " - " + morningEnd);
        }
        if (!eveningStart.isEmpty() && !eveningEnd.isEmpty()) {
            appendLine(timings, "Evening : ", eveningStart + " - " + eveningEnd);
        }
        showLine(dr_timings, "", timings.toString());

        // Any URL containing the text null, not only a null value, falls back to the default icon
        // and leaves doctorPic null; otherwise a URL ending in /file/a.jpg gives doctorPic a.jpg.
        if (drPicUrl != null && !drPicUrl.contains("null")) {
            // PatChatting builds the picture URL from the bare file name.
            doctorPic = Uri.parse(drPicUrl).getLastPathSegment();
            Glide.with(this).load(drPicUrl).into(dr_pic);
        } else {
            dr_pic.setImageResource(R.drawable.default_doctor_icon);
        }
    }

    // Values stored from JSON may be the text "null".
    private String valueOf(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * Skips blank values and adds a newline only between entries, so the result never starts or
     * ends with a newline.
     */
    private void appendLine(StringBuilder builder, String label, String value) {
        if (valueOf(value).isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append("\n");
        }
        builder.append(label).append(value);
    }

    /**
     * Hides the view for a blank value and shows it again otherwise, so a label never appears
     * alone.
     */
    private void showLine(TextView textView, String label, String value) {
        if (valueOf(value).isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(label + value);
        }
    }

    /**
     * No progress dialog is shown, errors are only logged, and only the two static fields change.
     */
    private void getActiveBookings() {
        VolleyPostRequestNew bookingsRequest = new VolleyPostRequestNew("https://telemed-api.example/dot/api/tele-medicine/bookings?status=active",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without success true leaves both static fields at their previous
                    // values.
                    if (response.getString("success").equals("true")) {
                        JSONArray data = response.getJSONArray("data");
                        // Counts every entry in data as it comes, with no filtering here.
                        appointmentsCount = data.length();
                        if (data.length() > 0 && !data.getJSONObject(0).isNull("bookingStatus")) {
                            bookingstatusinDr = data.getJSONObject(0).getString("bookingStatus");
                        } else {
                            bookingstatusinDr = "";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MyGynec", "bookings error " + error);
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(bookingsRequest);
        // Zero initial timeout and a single retry.
        bookingsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void getDoctorImages() {
        // With no stored doctor, no request is made and only the empty message shows.
        if (providerId == null) {
            empty_images.setVisibility(View.VISIBLE);
            return;
        }
        showProgressDialog();
        VolleyGetRequest imagesRequest = new VolleyGetRequest("https://app.example/dot/api/provider/profileImages/" + providerId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        // A fresh list is built for each response, so a reload after login does
                        // not duplicate images.
                        imagesList = new ArrayList<>();
                        try {
                            // A failed reply or null data leaves the list empty and shows the
                            // empty message; a parse error part-way keeps the images read so far.
                            if (response.getString("success").equals("true") && !response.isNull("data")) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject image = data.getJSONObject(i);
                                    GridItemModel model = new GridItemModel();
                                    // Each image URL is the file base plus the server's
                                    // newFileName, and every image is titled with the doctor's
                                    // name.
                                    model.setImage("https://app.example/dot/file/" + image.getString("newFileName"));
                                    model.setTitle(doctorName);
                                    imagesList.add(model);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (imagesList.size() > 0) {
                            empty_images.setVisibility(View.GONE);
                            recyclerView_images.setVisibility(View.VISIBLE);
                        } else {
                            empty_images.setVisibility(View.VISIBLE);
                            recyclerView_images.setVisibility(View.GONE);
                        }
                        // A new adapter is built over the new list each time, so the grid and
                        // onItemClick use the same list.
                        reportsViewAdapter = new ReportsViewAdapter(MyGynec.this, imagesList, MyGynec.this);
                        recyclerView_images.setAdapter(reportsViewAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A server reply means a server fault; no reply at all triggers a login through
                // SessionTimeout, after which the whole load, dialog included, runs again.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            if (result) {
                                getDoctorImages();
                            }
                        }
                    }, MyGynec.this);
                }
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(imagesRequest);
        imagesRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Negative positions such as RecyclerView's NO_POSITION are ignored.
        if (pos < 0) {
            return;
        }
        Intent intent = new Intent(MyGynec.this, FullImageReportsActivity.class);
        intent.putExtra("title", imagesList.get(pos).getTitle());
        intent.putExtra("position", pos);
        intent.putExtra("activity", "MyGynec");
        // The viewer receives the full list together with the tapped index and the caller tag
        // MyGynec.
        intent.putExtra("selected_gallery_grid", imagesList);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
