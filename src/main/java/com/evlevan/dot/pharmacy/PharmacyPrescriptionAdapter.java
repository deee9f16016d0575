/*
 * Binds prescriptions for an Android expandable list, with one group per patient and one child row
 * per prescribed drug, and lets pharmacy staff act on them over HTTP through Volley. Group rows
 * come from a list of "patientId,patientName" titles, and child rows come from a map that goes
 * from each title to its EmrModel list. Closing an order runs from the child's checkbox through a
 * confirmation dialog to a POST, and a failed close unchecks the box. A pharmacy list fetch leads
 * to a picker dialog and then a forwarding POST, and the shared pharmaciesList field carries the
 * fetched pharmacies between those steps.
 */
package com.evlevan.dot.pharmacy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which controls appear depends on the concrete activity behind context: only a Prescriptions
 * context shows the delivered checkbox, and a PharmacyCompletedOrders context hides the group
 * menu.
 */
public class PharmacyPrescriptionAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Every title here must be a key of expandableListDetail, because getChild and
     * getChildrenCount look each title up and call the result without a null check.
     */
    private List<String> expandableListTitle;
    private HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Holds the index of the one group drawn with the highlight colour; it starts at 0 and the
     * code here never changes it.
     */
    int select=0;
    /**
     * Holds only the most recently shown progress dialog, so dismissDialog can close only that
     * one.
     */
    ProgressDialog pd;

    /**
     * Keeps references to the caller's list and map rather than copies, so the caller must call
     * notifyDataSetChanged after changing them.
     */
    public PharmacyPrescriptionAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }


    /**
     * Maps the group position to its title and then picks the child by index within that title's
     * list; for example, group 1 and child 2 give the third EmrModel under the second title.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.expandableListDetail.get(this.expandableListTitle.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are positions, so a child's id changes when the rows before it change.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    /**
     * get expandable values
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // The cast is safe because the map's lists hold only EmrModel.
        final EmrModel prescriptionModel = (EmrModel) getChild(groupPosition, childPosition);
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, so every field below is set again on each bind to
        // overwrite values left from the previous prescription.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.pharmacy_prescription_item, null);
        }
        TextView drugname = (TextView) convertView.findViewById(R.id.drug_name);
        TextView oralValue = (TextView) convertView.findViewById(R.id.oral_value);
        TextView noOfDays = (TextView) convertView.findViewById(R.id.no_of_days);
        TextView quantity = (TextView) convertView.findViewById(R.id.quantity);
        TextView dosage = (TextView) convertView.findViewById(R.id.dosage);
        TextView createdBy = (TextView) convertView.findViewById(R.id.createdBy);
        TextView patName = (TextView) convertView.findViewById(R.id.patName);
        ImageView moreMenu = (ImageView) convertView.findViewById(R.id.more_menu);
        CardView cardView = (CardView) convertView.findViewById(R.id.card_view);
        TextView dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
        TextView patMobile = (TextView) convertView.findViewById(R.id.patMobile);

        CheckBox order_delivered = (CheckBox) convertView.findViewById(R.id.checkbox_delivered);
        // The "delivered" checkbox appears only when the adapter runs inside the Prescriptions
        // activity, and it is hidden on every other screen.
        if (context instanceof Prescriptions) {
            order_delivered.setVisibility(View.VISIBLE);
        } else {
            order_delivered.setVisibility(View.GONE);
        }

        drugname.setText(prescriptionModel.getDrugName());
        oralValue.setText(prescriptionModel.getPerOralValue());
        // A prefix is added because a bare number would not say what it counts; String.valueOf
        // keeps setText from treating an int as a resource id.
        noOfDays.setText("Days : " + String.valueOf(prescriptionModel.getNoOfDays()));
        // The view with the quantity id shows the dosage, and the view with the dosage id below
        // shows the special instructions.
        quantity.setText("Dosage : " + prescriptionModel.getDosage());
        dosage.setText(prescriptionModel.getSpecialInstructions());
        createdBy.setText("CreatedBy : " + prescriptionModel.getCreatedBy());
        patName.setText("Patient Name : " + prescriptionModel.getPatientName());
        dateTxt.setText(prescriptionModel.getIssuedDate());
        patMobile.setText("Patient Mobile : " + prescriptionModel.getPatMobile());


        /**
         * deliver the order
         */
        order_delivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking the box does not close the order at once; the user must confirm first,
                // and the checkbox's ticked state is kept or undone by the buttons below.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                // The dialog cannot be cancelled, so the user has to press OK or Cancel, and each
                // of those leaves the checkbox in a defined state.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage("Are you sure you want to close this Order");
                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The order is closed using the prescription's pharmacy link id, and the
                        // checkbox is passed in so a failure can untick it.
                        CloseOrder(prescriptionModel.getEncPharmLinkId(), order_delivered);
                    }
                });
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining undoes the tick that opened this dialog.
                        order_delivered.setChecked(false);
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });

        return convertView;
    }

    /**
     * Returns the size of the list stored for the group's title.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.expandableListTitle.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }


    @Override
    /**
     * get groupName
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // The holder caches the three group views so findViewById runs only when a row is first
        // inflated.
        ViewHolder holder;
        String listTitle = (String) getGroup(groupPosition);
        // A new row is inflated and tagged with its holder; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lab_pharmacy_list_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Completed orders cannot be chatted or called about from here, so their overflow menu is
        // hidden.
        if (context instanceof PharmacyCompletedOrders) {
            holder.more_menu.setVisibility(View.GONE);
        } else {
            holder.more_menu.setVisibility(View.VISIBLE);
        }
        holder.headingTitle.setTypeface(null, Typeface.BOLD);
        // With select at 0, the first group is drawn in the darker primary shade and all other
        // groups in the heading background colour.
        if (select == groupPosition) {
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
        }

        // group title is "patientId,patientName"
        final String[] array = listTitle.split(",");
        // Each title must contain a comma. For example, "42,Name" splits into the id "42" and the
        // heading "Name", and a name that itself contains a comma is cut at that comma.
        holder.headingTitle.setText(array[1]);
        holder.more_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new popup on each tap, anchored to this row's menu icon.
                PopupMenu popup = new PopupMenu(context, holder.more_menu);
                popup.getMenuInflater().inflate(R.menu.pharmacy_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_chat:
                                // Opens a chat screen, passing the patient's name and id taken
                                // from the group title.
                                context.startActivity(new Intent(context, PharmacyChatting.class).putExtra("patName", array[1]).putExtra("patId", array[0]));

                                return true;
                            // The voice call is delegated to the hosting Prescriptions activity
                            // with the patient's name and then the id, which needs the context to
                            // be that activity.
                            case R.id.action_voice_call:
                                ((Prescriptions) context).startCall(array[1], array[0]);
                                return true;
                            default:
                                // Returning false for any other item tells the popup the click was
                                // not handled here.
                                return false;
                        }
                    }
                });
                popup.show();//showing popup menu
            }
        });

        return convertView;
    }

    /**
     * Filled by getPharmaciesList and read by ShowAlert, whose picker index must line up with this
     * list's order.
     */
    ArrayList<IdNameModel> pharmaciesList;

    /**
     * Fetches the hospital's pharmacies and, if there is at least one, asks whether to forward the
     * prescription with the given id; a positive answer opens the pharmacy picker.
     */
    private void getPharmaciesList(final String Id) {
        // Starts from an empty list so entries from an earlier fetch are not shown again.
        pharmaciesList = new ArrayList<>();
        showProgressDialog();
        String url = "https://dot.api.example/dot/api/pharm/pharmacyList?hospitalId=" + SearchPatient.hospitalId;

        VolleyGetRequest jsonObjectRequest = new VolleyGetRequest(url,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject volley_response) {
                        dismissDialog();
                        try {
                            // The success flag is read as a string and compared with "true", so a
                            // missing key throws JSONException and the catch below skips the
                            // dialog.
                            if (volley_response.getString("success").equals("true")) {
                                if (!volley_response.isNull("data")) {
                                    // Each entry of data becomes one IdNameModel with pharmacyId
                                    // as its id and pharmacyName as its name.
                                    for (int i = 0; i < volley_response.getJSONArray("data").length(); i++) {
                                        IdNameModel idNameModel = new IdNameModel();
                                        idNameModel.setId(volley_response.getJSONArray("data").getJSONObject(i).getString("pharmacyId"));
                                        idNameModel.setName(volley_response.getJSONArray("data").getJSONObject(i).getString("pharmacyName"));
                                        pharmaciesList.add(idNameModel);
                                    }
                                    Log.d("rxa", "tesy values are:  " + pharmaciesList.toString());
                                    // With an empty list the user sees no prompt at all.
                                    if (pharmaciesList.size() > 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder.setMessage("Do You want to Forward the Prescription to pharmacy");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The chosen pharmacy is picked in a second dialog
                                                // built from pharmaciesList.
                                                ShowAlert(Id);

                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("rx", "Response fir lab list is :  :" + volley_response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the spinner, with no message to the user.
                        dismissDialog();
                    }
                });

        PregAppApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Lists pharmacy names in the same order as pharmaciesList, so the tapped index can be mapped
     * back to the pharmacy id.
     */
    private void ShowAlert(final String prescriptionId) {
        ArrayList<String> selectedItems = new ArrayList<>();
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        for (int i = 0; i < pharmaciesList.size(); i++) {
            selectedItems.add(pharmaciesList.get(i).getName());
        }
        final String[] pharmashorttName = selectedItems.toArray(new String[selectedItems.size()]);
        alert.setCancelable(false);
        alert.setItems(pharmashorttName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("rxs", "selected position is :  " + which + " phara,mcies  id is :  " + pharmaciesList.get(which).getId());
                // For example, tapping the second name gives which = 1, so pharmaciesList.get(1)
                // supplies the pharmacy id.
                uploadPrescriptionToPharmacy(pharmaciesList.get(which).getId(), prescriptionId);
            }
        });
        alert.create().show();
    }

    /**
     * Sends an empty-body POST that links the prescription to the chosen pharmacy and shows the
     * server's message as a toast.
     */
    private void uploadPrescriptionToPharmacy(final String pharmacyId, final String prescriptionId) {
        showProgressDialog();
        // The pharmacy and prescription ids are path segments; for example, pharmacyId 7 and
        // prescriptionId 99 give ".../presc/7/99/presc".
        final String path = "https://dot.api.example/dot/api/encounter/op/presc/" + pharmacyId + "/" + prescriptionId + "/presc";
        VolleyPostRequestNew jsonObjectRequest = new VolleyPostRequestNew(path, new JSONObject(),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject volley_response) {
                        dismissDialog();
                        Log.d("rxa", "test resp for cancelling order is :  " + volley_response.toString());
                        try {
                            Toast.makeText(context, volley_response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();

                    }
                });

        PregAppApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        // Sets the retry policy on the request object that was passed to the queue.
        jsObjRequestRetry(jsonObjectRequest);

    }

    /**
     * Sets an initial timeout of 0 ms, one retry, and a backoff multiplier of 1.
     */
    private static void jsObjRequestRetry(VolleyPostRequestNew request) {
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * close this order
     *
     * @param reportId
     */

    private void CloseOrder(String reportId, final CheckBox order_delivered) {
        // Posts an empty body to the report endpoint for this id; success reopens Prescriptions,
        // and any failure goes through closeOrderFailed so the checkbox is unticked again.
        VolleyPostRequest jsObjRequest = new VolleyPostRequest(context, "https://dot.api.example/dot/api/pharm/report/" + reportId, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the literal string "true" counts as success; any other value
                            // uses the server's message, or a default if the message is missing.
                            if (response.getString("success").equals("true")) {
                                dismissDialog();
                                Toast.makeText(context, "This order is closed completely", Toast.LENGTH_LONG).show();
                                // Starts a fresh Prescriptions screen, which reloads the list
                                // without the closed order.
                                context.startActivity(new Intent(context, Prescriptions.class));

                            } else {
                                closeOrderFailed(order_delivered, response.optString("message", "Unable to close this order"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeOrderFailed(order_delivered, "Unable to close this order");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A present networkResponse means the server answered with an error, so "server
                // down" is shown; without a response the request never reached the server, so "no
                // internet" is shown.
                closeOrderFailed(order_delivered, context.getString(error.networkResponse != null ? R.string.server_down : R.string.no_internet));
            }
        });
        // Uses the same single-retry policy as jsObjRequestRetry, set here before the request is
        // queued.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        PregAppApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Tells the user why the close failed and unticks the box, so the row shows the order as still
     * open.
     */
    private void closeOrderFailed(CheckBox order_delivered, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        order_delivered.setChecked(false);
    }


    /**
     * Each call creates a new dialog and overwrites pd, so a dialog shown earlier can no longer be
     * dismissed through dismissDialog.
     */
    public void showProgressDialog() {
        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }

    /**
     * The null check allows a dismiss before any dialog has been shown.
     */
    public void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Reports stable ids even though the ids above are plain positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks up the title, background layout and menu icon once per inflated group row.
     */
    class ViewHolder {
        TextView headingTitle;
        RelativeLayout relativeLayout;
        ImageView more_menu;

        public ViewHolder(View view) {
            headingTitle = (TextView) view.findViewById(R.id.listTitle);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            more_menu = (ImageView) view.findViewById(R.id.list_more_menu);
        }
    }
}
