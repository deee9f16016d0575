/*
 * Shows a list of doctor JSON records and lets the patient make one of them their doctor. Each row
 * reads a nested "provider" object for its picture, name and optional speciality. The row checkbox
 * is ticked from either the provider id saved in the "PatProfilePref" preferences or the adapter's
 * own selectedPosition, which a checkbox tap sets before redrawing the list. Tapping the picture
 * may first ask for confirmation, based on static booking fields in MyGynec, and then calls
 * changeMyDoctor, which posts to the change-doctor endpoint while a progress dialog is shown. On
 * success it copies the provider's fields and date lists into the same preferences, then opens
 * MyGynec and finishes the hosting DoctorsList activity, so the context must be that activity.
 */
package com.evlevan.dot.PatientAdapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.evlevan.dot.Patient.DoctorsList;
import com.evlevan.dot.Patient.MyGynec;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so changes the caller makes to it show up after the next
 * notifyDataSetChanged.
 */
public class DoctorsListAdapter extends BaseAdapter {
    /**
     * Each element is read as holding a "provider" object, plus "availableDates" and "availables"
     * arrays once a doctor is chosen.
     */
    ArrayList<JSONObject> doctorsModels;
    Context context;

    /**
     * Set from preferences in getView only when isDoctorSelected is true, and never cleared back
     * to null afterwards.
     */
    String providerID;
    SharedPreferences pref;
    /**
     * Replaced on each showProgressDialog call, so dismissDialog closes only the most recent
     * dialog.
     */
    ProgressDialog pd;
    /**
     * Index of the row ticked in this session, or -1; when it is not -1 it overrides the saved
     * provider's tick.
     */
    private int selectedPosition = -1;// no selection by default

    public DoctorsListAdapter(Context context, ArrayList<JSONObject> doctorsModels) {

        this.context = context;
        this.doctorsModels = doctorsModels;
    }


    public int getCount() {
        return doctorsModels.size();
    }

    /**
     * Returns the position index itself, not the row's JSON object.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mLayoutInflater.inflate(R.layout.custom_doctor_item, null);
        FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.frameLayout);
        ImageView img = (ImageView) convertView.findViewById(R.id.dr_profile_pic);
        TextView tv1 = (TextView) convertView.findViewById(R.id.doc_name);
        TextView tv2 = (TextView) convertView.findViewById(R.id.doctor_speciality);
        TextView tv3 = (TextView) convertView.findViewById(R.id.doc_regKey);
        final CheckBox chkBox=(CheckBox)convertView.findViewById(R.id.chkImage) ;

        // Preferences are read for every row, so a doctor saved by changeMyDoctor is picked up on
        // the next redraw.
        SharedPreferences dotPref = context.getSharedPreferences("PatProfilePref",
                Context.MODE_PRIVATE);
        Boolean isDoctorSelected = dotPref.getBoolean("isDoctorSelected", false);
        if (isDoctorSelected) {
            providerID=  dotPref.getString("providerId", null);
        }



        // A missing provider field ends this block early and leaves the remaining views at their
        // layout defaults; the exception is only printed.
        try {
            // A null profilePictureFile falls back to the bundled default icon; otherwise Glide
            // loads the server file path ending in the file's newFileName.
            if (!doctorsModels.get(position).getJSONObject("provider").isNull("profilePictureFile")) {
                String url_avatar = "https://app.example/dot/file/" + doctorsModels.get(position).getJSONObject("provider")
                        .getJSONObject("profilePictureFile").getString("newFileName");

                Log.d("urlurl",url_avatar);
                Glide.with(context).load(url_avatar).into(img);
            }
            else {
                img.setImageResource(R.drawable.default_doctor_icon);
            }
            tv1.setText(doctorsModels.get(position).getJSONObject("provider").getString("firstName"));

            // The speciality line is hidden when specialityType is null, so no blank line is left
            // in the row.
            if (!doctorsModels.get(position).getJSONObject("provider").isNull("specialityType")) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(doctorsModels.get(position).getJSONObject("provider").
                        getJSONObject("specialityType").getString("speciality"));
            } else {
                tv2.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The saved provider ticks only its matching row: with a saved id of "42", only the row
        // whose provider.providerId is "42" is ticked and every other row is unticked.
        if(providerID!=null) {
            try {
                if (providerID.equals(doctorsModels.get(position).getJSONObject("provider").getString("providerId"))) {
                    Log.d("venky", String.valueOf(doctorsModels.get(position).getJSONObject("provider")));
                    chkBox.setChecked(true);
                }
                else {
                    chkBox.setChecked(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A tap selection wins over the saved provider. With a saved id on row 0 and
        // selectedPosition 3, row 0 is unticked here and row 3 ticked. With no saved id and
        // selectedPosition -1, no row is ticked.
        if (providerID == null || selectedPosition != -1) {
            chkBox.setChecked(position == selectedPosition);
        }
        chkBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Replace the current selection and notify a refresh
                if (position == selectedPosition)
                {
                    // Tapping the ticked row again clears the selection without a redraw, so the
                    // saved provider's tick only returns on the next redraw.
                    chkBox.setChecked(false);
                    selectedPosition = -1;
                } else
                {
                    // Choosing another row stores it and redraws every row, so the rule above
                    // unticks all the others.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });



        // The change of doctor starts from a tap on the picture, not on the checkbox.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The box is cleared first and is ticked again only after the server confirms the
                // change.
                chkBox.setChecked(false);
                v.setTag(position);

                Log.d("venkatesh1", String.valueOf(MyGynec.appointmentsCount));
                Log.d("venkatesh2", String.valueOf(MyGynec.bookingstatusinDr));

                // Confirmation is asked only when MyGynec reports more than one appointment and
                // its booking status is accepted or requested; in every other case the change goes
                // straight through.
                if (MyGynec.appointmentsCount > 1) {

                    // matches needs the whole status string to equal the word, so a status such as
                    // "accepted " with a trailing space does not count.
                    if (MyGynec.bookingstatusinDr.matches("accepted") || MyGynec.bookingstatusinDr.matches("requested")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);

                        // set dialog message
                        alertDialogBuilder
                                .setCancelable(false)
                                .setMessage("If you change the doctor your previous appointment wil be cancelled Automatically.")
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        try {
                                            changeMyDoctor(position,chkBox,(doctorsModels.get(position).getJSONObject("provider").getString("providerId")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                    // Cancel closes the whole DoctorsList screen rather than just
                                    // the dialog; the cast fails if context is another activity.
                                    public void onClick(DialogInterface dialog,int id) {
                                        ((DoctorsList)context).finish();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }

                    else {
                        // Same request as the confirmed path, used when the booking status needs
                        // no warning.
                        try {
                            changeMyDoctor(position, chkBox, (doctorsModels.get(position).getJSONObject("provider").getString("providerId")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
            else {
                try {
                    changeMyDoctor(position, chkBox, (doctorsModels.get(position).getJSONObject("provider").getString("providerId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



                }
        });




        return convertView;
    }

    /**
     * Change Doctor Service
     */
    private void changeMyDoctor(final int position, final CheckBox checkBox, String providerId) {
        // Shown before the request is queued; the success, failure, JSON-error and network-error
        // paths below all dismiss it.
        showProgressDialog();

        VolleyPostRequestNew voll = new VolleyPostRequestNew(
                "https://app.example/dot/api/tele-medicine/changeDoctor/" + providerId,
                new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", String.valueOf(response));
                        try {
                            // getString turns a boolean true into "true", so the check works
                            // whether the server sends a string or a boolean.
                            if (response.getString("success").equals("true")) {
                                showToast("Your Doctor has been changed Successfully");
                                dismissDialog();

                                // This is the same preferences file getView reads, so later
                                // redraws tick the new provider.
                                pref = context.getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editpref = pref.edit();

                                // A missing field stops the copy partway, but the keys put before
                                // it are still committed below.
                                try {
                                    Log.d("oct26", doctorsModels.get(position).getJSONObject("provider").toString());
                                    PregAppApplication.setIsDoctorSelected(true);
                                    editpref.putString("providerId", doctorsModels.get(position).getJSONObject("provider").getString("providerId"));
                                    editpref.putBoolean("isDoctorSelected", true);
                                    editpref.putString("firstName", doctorsModels.get(position).getJSONObject("provider").getString("firstName"));
                                        // Built from imagePath, separately from DrPic, which comes
                                        // from profilePictureFile's newFileName.
                                        editpref.putString("profilePictureFile", "https://app.example/dot" + doctorsModels.get(position).getJSONObject("provider").getString("imagePath"));
                                    if (!doctorsModels.get(position).getJSONObject("provider").isNull("profilePictureFile")) {
                                        editpref.putString("DrPic", "https://app.example/dot/file/" + doctorsModels.get(position).getJSONObject("provider").getJSONObject("profilePictureFile").getString("newFileName"));
                                    } else {
                                        editpref.putString("DrPic", null);
                                    }

                                    // Charges, appointment times and profile text are all copied
                                    // as strings; getString throws if any key is absent, ending
                                    // the copy at that key.
                                    editpref.putString("videoCharges", doctorsModels.get(position).getJSONObject("provider").getString("videoCharges"));

                                    editpref.putString("reviewCharges",doctorsModels.get(position).getJSONObject("provider").getString("reviewCharges"));
                                    editpref.putString("followUpCharges",doctorsModels.get(position).getJSONObject("provider").getString("followUpCharges"));
                                    editpref.putString("appointmentMorningStartTime", doctorsModels.get(position).getJSONObject("provider").getString("appointmentMorningStartTime"));
                                    editpref.putString("appointmentMorningEndTime", doctorsModels.get(position).getJSONObject("provider").getString("appointmentMorningEndTime"));
                                    editpref.putString("appointmentEveningStartTime", doctorsModels.get(position).getJSONObject("provider").getString("appointmentEveningStartTime"));
                                    editpref.putString("appointmentEveningEndTime", doctorsModels.get(position).getJSONObject("provider").getString("appointmentEveningEndTime"));

                                    editpref.putString("qualification", doctorsModels.get(position).getJSONObject("provider").getString("qualification"));
                                    editpref.putString("experience", doctorsModels.get(position).getJSONObject("provider").getString("experience"));
                                    editpref.putString("detailedProfile", doctorsModels.get(position).getJSONObject("provider").getString("detailedProfile"));
                                    editpref.putString("websiteUrl", doctorsModels.get(position).getJSONObject("provider").getString("websiteUrl"));
                                    if (!doctorsModels.get(position).getJSONObject("provider").isNull("specialityType")) {
                                        editpref.putString("speciality", doctorsModels.get(position).getJSONObject("provider").getJSONObject("specialityType").getString("speciality"));
                                    } else {
                                        editpref.putString("speciality", null);
                                    }
                                    // availableDates must exist or getJSONArray throws. An entry
                                    // is kept only if its availabilityDate parses as yyyy-MM-dd;
                                    // the Calendar is set but never read. The list is stored in
                                    // List.toString form, square brackets with ", " between
                                    // entries.
                                    List<String> unvailableDates = new ArrayList<String>();
                                    if(doctorsModels.get(position).getJSONArray("availableDates").length()>0)
                                    {
                                        for (int i = 0; i < doctorsModels.get(position).getJSONArray("availableDates").length(); i++) {


                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            Date myDate = null;
                                            try {
                                                JSONObject dateObject = doctorsModels.get(position).getJSONArray("availableDates").getJSONObject(i);

                                                myDate = simpleDateFormat.parse(dateObject.getString("availabilityDate"));
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(myDate);
                                                unvailableDates.add(dateObject.getString("availabilityDate"));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            System.out.println("UnAvailableDates are: " + unvailableDates.toString());


                                        }
                                        // The availabilityDate list is stored under the
                                        // UnAvailableDates key; an empty array stores null
                                        // instead.
                                        editpref.putString("UnAvailableDates", unvailableDates.toString());
                                    }
                                    else {
                                        editpref.putString("UnAvailableDates", null);
                                    }
                                    List<String> availableDates = new ArrayList<String>();
                                    // A null availables behaves like an empty array:
                                    // availableDates is stored as null.
                                    if (!doctorsModels.get(position).isNull("availables"))
                                    {
                                        if(doctorsModels.get(position).getJSONArray("availables").length()>0)
                                        {
                                            for (int i = 0; i < doctorsModels.get(position).getJSONArray("availables").length(); i++) {


                                                // These entries are plain strings in dd-MM-yyyy
                                                // form, unlike the availabilityDate objects above.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                                Date myDate = null;
                                                try {

                                                    myDate = simpleDateFormat.parse(doctorsModels.get(position).getJSONArray("availables").getString(i));
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.setTime(myDate);
                                                    availableDates.add(doctorsModels.get(position).getJSONArray("availables").getString(i));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                System.out.println("availableDates are: " + unvailableDates.toString());


                                            }

                                            editpref.putString("availableDates", availableDates.toString());
                                        }
                                        else {
                                            editpref.putString("availableDates", null);
                                        }
                                    }
                                    else {
                                        editpref.putString("availableDates", null);
                                    }

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }

                                // commit writes the values before MyGynec starts, so that screen
                                // reads the new doctor.
                                editpref.commit();
                                // The full row record, date arrays included, is also handed to the
                                // application object.
                                PregAppApplication.setPatProfileDetails(doctorsModels.get(position));
                                checkBox.setChecked(true);

                                // Opens MyGynec and closes the list; context must be a DoctorsList
                                // activity or the cast fails.
                                context.startActivity(new Intent(context, MyGynec.class));
                                ((DoctorsList)context).finish();
                            }
                            else  {
                                dismissDialog();
                                // "errors" arrives as a string holding a JSON array and only its
                                // first entry is shown; an empty array makes get(0) throw, and the
                                // catch below then dismisses the dialog.
                                JSONArray errors = new JSONArray(response.getString("errors"));
                                showToast(errors.get(0).toString());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            dismissDialog();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast text comes from Volley's error message and is not checked for
                        // null.
                        showToast(error.getMessage());
                        dismissDialog();
                    }
                }
        );

        PregAppApplication.getInstance().getRequestQueue().add(voll);
        // Timeout of 0 ms, one retry and a backoff multiplier of 1.0, set after the request is
        // already queued.
        voll.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
    }

    /**
     * Creates a new non-cancellable dialog on every call; it is not cancellable, so only
     * dismissDialog closes it.
     */
    public void showProgressDialog() {
        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }

    public void dismissDialog() {
        // Does nothing when no dialog has been shown yet.
        if(pd != null) {
            pd.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }




}
