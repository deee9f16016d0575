/*
 * Shows prescriptions in an expandable list: each group is a title string used as a key into the
 * map, and its children are the EmrModel entries stored under that key. Tapping a prescription
 * card opens a popup menu whose add-to-pharmacy item starts a chain of steps: fetch the hospital's
 * pharmacies, confirm, let the user pick one, then POST the forward request. The fetched
 * pharmacies are kept in pharmaciesList, so the picker's names and its click handler index the
 * same entries. A single ProgressDialog field is shown before each request and dismissed in both
 * its success and error callbacks.
 */
package com.evlevan.dot.doctoradapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrPrescriptionAdapter extends BaseExpandableListAdapter {
    /**
     * Rebuilt on every pharmacy fetch and then read by ShowAlert and its click handler; the
     * position a user picks is an index into this list.
     */
    ArrayList<IdNameModel> pharmaciesList ;
    /**
     * Holds only the most recently shown dialog, because showProgressDialog replaces it on every
     * call.
     */
    ProgressDialog pd;
    /**
     * Group position drawn with the highlight colour; it starts at 0, so the first group is
     * highlighted.
     */
    int select = 0;
    private Context context;
    private List<String> expandableListTitle;
    /**
     * Every title in expandableListTitle must be a key here, since the child lookups call size()
     * and get() on the result without a null check.
     */
    private HashMap<String, List<EmrModel>> expandableListDetail;

    public DrPrescriptionAdapter(Context context, List<String> expandableListTitle, HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Resolves the group position to its title, uses the title as the map key, then takes the
        // child at its position in that key's list.
        return expandableListDetail.get(expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can capture this row's prescription and pass
        // its id when the menu item is chosen.
        final EmrModel prescriptionModel = (EmrModel) getChild(listPosition, expandedListPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; the views are looked up again on every bind because
        // no holder is cached for child rows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.drprescription_item, null);
        }
        TextView drugName = (TextView) convertView.findViewById(R.id.drug_name);
        TextView oralValue = (TextView) convertView.findViewById(R.id.oral_value);
        TextView noOfDays = (TextView) convertView.findViewById(R.id.no_of_days);
        TextView quantity = (TextView) convertView.findViewById(R.id.quantity);
        TextView dosage = (TextView) convertView.findViewById(R.id.dosage);
        TextView createdBy = (TextView) convertView.findViewById(R.id.createdBy);
        final ImageView more_btn = (ImageView) convertView.findViewById(R.id.more_menu);
        CardView cardView = (CardView) convertView.findViewById(R.id.card_view);
        drugName.setText(prescriptionModel.getDrugName());
        oralValue.setText(prescriptionModel.getPerOralValue());

        noOfDays.setText("Days : "+String.valueOf(prescriptionModel.getNoOfDays()));

        quantity.setText("Dosage : " +prescriptionModel.getDosage());
        dosage.setText(prescriptionModel.getSpecialInstructions());
        createdBy.setText("CreatedBy :" + prescriptionModel.getCreatedBy());
        // The listener is attached to the whole card, but the popup is anchored to the more-menu
        // icon inside it.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(context,more_btn);
                popupMenu.inflate(R.menu.add_to_pharmacy_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.add_to_pharmacy:
                            // Starts the pharmacy fetch for this prescription; returning true
                            // marks the click as handled, and other menu ids fall through to
                            // false.
                            getPharmaciesList(prescriptionModel.getId());
                            return true;
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Uses the same title-to-map lookup as getChild, so the counts and the children always
        // come from the same list.
        return expandableListDetail.get(expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pat_presc_list_group, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The raw title stays the map key; only the text shown in the header is converted by
        // DateConverter.dateConvert.
        String currentDate = DateConverter.dateConvert(listTitle);
        viewHolder.headingTitle.setTypeface(null, Typeface.BOLD);
        // Both branches set a colour because group views are recycled, so a reused header would
        // otherwise keep the previous row's background.
        if (select == listPosition) {
            viewHolder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            viewHolder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
        }
        viewHolder.headingTitle.setText(currentDate);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Id is the prescription id; it is captured for the confirmation dialog and passed on to
     * ShowAlert.
     */
    private void getPharmaciesList(final String Id) {
        // Replaced before the request is queued, so entries from an earlier fetch never mix with
        // the new response.
        pharmaciesList=new ArrayList<>();

        showProgressDialog();
        VolleyGetRequest getRequest = new VolleyGetRequest("https://dot.example/dot/api/pharm/pharmacyList?hospitalId="+ SearchPatient.hospitalId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the dialog closes even when parsing later throws a
                        // JSONException.
                        dismissDialog();
                        try {
                            String status = response.getString("success");
                            Log.d("pharma","list "+response);
                            // The success flag is read as a string and compared with "true"; any
                            // other value, or a null data field, leaves the user with no dialog
                            // and no message.
                            if (status.equals("true")) {
                                if (!response.isNull("data")) {
                                    // Each element supplies pharmacyId and pharmacyName; a data
                                    // array with two elements yields two IdNameModel entries and
                                    // the confirmation dialog.
                                    for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                        IdNameModel idNameModel = new IdNameModel();
                                        idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("pharmacyId"));
                                        idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("pharmacyName"));
                                        pharmaciesList.add(idNameModel);
                                        }
                                    Log.d("presc","tesy values are:  " +pharmaciesList.toString());
                                    if(pharmaciesList.size()>0)
                                    {
                                        final AlertDialog.Builder alerBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                                        alerBuilder.setCancelable(false);
                                        alerBuilder.setMessage("Do You want to Forward the Prescription to pharmacy");
                                        alerBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The confirmation only opens the picker; nothing is
                                                // sent until a pharmacy is chosen there.
                                                ShowAlert(Id);
                                            }
                                        });
                                        alerBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.dismiss();

                                                    }
                                                });
                                        alerBuilder.create().show();
                                    }

                                    else {
                                        // Reached when data is an empty array, so the user is told
                                        // no pharmacies exist instead of seeing an empty picker.
                                        Toast.makeText(context, "No pharmacies are there under your registered Hospital", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                        Log.d("presc_list", "Response fir lab list is :  :" + response);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Toast.makeText(context, "Unable to load pharmacies. Please try again", Toast.LENGTH_LONG).show();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(getRequest);
    }
    /**
     * Lists the names from pharmaciesList in the same order, so the dialog position which equals
     * the list index used to read the pharmacy id.
     */
    private void ShowAlert(final String prescriptionId) {
        ArrayList<String> pharmacyNames=new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
           for(int i=0;i<pharmaciesList.size();i++){
               pharmacyNames.add(pharmaciesList.get(i).getName());

           }
           final String[] pharmacyNameArray=pharmacyNames.toArray(new String[pharmacyNames.size()]);
        builder.setCancelable(false);
        builder.setItems(pharmacyNameArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("presc_select", "selected position is :  "+which+" phara,mcies  id is :  "+pharmaciesList.get(which).getId());
                uploadPrescriptionToPharmacy(pharmaciesList.get(which).getId(), prescriptionId);
            }
        });
        builder.create().show();
    }
    private void uploadPrescriptionToPharmacy(String pharmacyId, String prescriptionId) {
        showProgressDialog();
        // The pharmacy and prescription ids are placed in the URL path, and the body is an empty
        // JSON object.
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew("https://dot.example/dot/api/encounter/op/presc/" + pharmacyId + "/" + prescriptionId+"/presc", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("presc", "test resp for cancelling order is :  "+response.toString());
                try {
                    // Shows the server's message field whatever it says; a response without that
                    // key only prints a stack trace.
                    Toast.makeText(context,response.getString("message"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Toast.makeText(context, "Prescription was not forwarded. Please try again", Toast.LENGTH_LONG).show();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(volleyPostRequestNew);
        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        volleyPostRequestNew.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
    }

    public void showProgressDialog() {
        // A new dialog is created on each call and stored in pd, replacing the previous reference.
        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }

    public void dismissDialog() {
        // The null check covers a callback that arrives before any dialog has been shown.
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Cached in the group view's tag, so a recycled header skips the findViewById lookup.
     */
    class ViewHolder {
        TextView headingTitle;

        public ViewHolder(View view) {
            headingTitle = (TextView) view.findViewById(R.id.listTitle);
        }
    }
}
