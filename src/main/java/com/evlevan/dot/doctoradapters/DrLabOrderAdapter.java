/*
 * Shows lab orders in an expandable list, with one group per title and EmrModel child rows for
 * name, category, date and creator. Tapping a child's card opens a popup whose add-to-lab item
 * starts a forwarding chain. getLabsList fetches the hospital's labs and asks for confirmation,
 * ShowAlert lists the lab names, and uploadLabReportToLabs posts the order to the chosen lab.
 * showLabsList is shared state: the fetch fills it and the picker reads it by index, so the picker
 * must only open after a fetch. pd holds the progress dialog that is shown before each request and
 * dismissed in both the success and error callbacks.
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

public class DrLabOrderAdapter extends BaseExpandableListAdapter {
    /**
     * Replaced on every showProgressDialog call, so dismissDialog only closes the most recently
     * shown dialog.
     */
    ProgressDialog pd;
    /**
     * Filled by getLabsList; its order must match the item order in ShowAlert, because a tapped
     * row index is used to look up the lab id here.
     */
    ArrayList<IdNameModel> showLabsList;
    private Context context;
    private List<String> expandableListTitle;
    /**
     * Keyed by the strings in expandableListTitle; every title needs an entry, or getChild and
     * getChildrenCount call methods on a null list.
     */
    private HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Position of the group whose heading gets the darker highlight colour in getGroupView.
     */
    int select=0;
    public DrLabOrderAdapter(Context context, List<String> expandableListTitle,
                                HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }
    /**
     * Resolves the group position to its title, then the title to its child list, then indexes
     * that list.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    /**
     * Ids equal the child's position inside its group, so they repeat across groups.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    /**
     * A recycled convertView keeps its old click listener, so the listener is reattached on every
     * bind to capture the current emrModel rather than the row's previous one.
     */
    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final EmrModel emrModel = (EmrModel) getChild(listPosition, expandedListPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.laborders_item, null);
        }

        final TextView name = (TextView) convertView.findViewById(R.id.lab_name);
        final TextView catergory = (TextView) convertView.findViewById(R.id.lab_category);
        final TextView orderid=(TextView) convertView.findViewById(R.id.order_id);
        final TextView date = (TextView) convertView.findViewById(R.id.date_txt);
        final TextView createdBy =(TextView) convertView.findViewById(R.id.lab_createdBy);
        final ImageView moreButton=(ImageView)convertView.findViewById(R.id.more_menu);
        CardView cardView=(CardView)convertView.findViewById(R.id.card_view);
        name.setTypeface(null, Typeface.BOLD);
        // The theme is read from the "LoginPref" preferences on every bind; a missing value counts
        // as "Preg_Theme", and any other value selects the gynec colour.
        String Theme = this.context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("Theme", "Preg_Theme");
        if (Theme.equals("Preg_Theme")) {
            name.setTextColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            name.setTextColor(context.getResources().getColor(R.color.gynecColorAccent));
        }
        catergory.setTextColor(context.getResources().getColor(R.color.text_color));
        name.setText(emrModel.getName());
        catergory.setText(emrModel.getCategory());
        date.setText(emrModel.getDate());
        // When the stored USER_NAME equals the order's creator, the row shows "You" instead of the
        // creator's name.
        String loginUserName=this.context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_NAME", null);
        if(loginUserName.equals(emrModel.getCreatedBy())){
            createdBy.setText("CreatedBy : You ");
        }else {
            createdBy.setText("CreatedBy :"+ emrModel.getCreatedBy());}
            // The whole card is clickable, but the popup is anchored to the more button so it
            // appears beside that icon.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, moreButton);
                    popup.inflate(R.menu.add_to_lab);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the add-to-lab item is handled; other ids return false, so the
                            // menu does not treat them as consumed.
                            switch (item.getItemId()) {
                                case R.id.add_to_lab:
                                    // The order's encounter order id is carried through the
                                    // confirmation and picker dialogs and becomes the encounter
                                    // segment of the forwarding request.
                                    getLabsList(emrModel.getEncounterOrderId());
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
            return convertView;
        }


    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);

    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Caches the heading TextView in a ViewHolder stored as the view's tag, so recycled group
     * views skip the findViewById lookup.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        DrLabOrderAdapter.ViewHolder holder;
        String listTitle = (String) getGroup(listPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pat_presc_list_group, null);
            holder = new DrLabOrderAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DrLabOrderAdapter.ViewHolder) convertView.getTag();
        }

        // The raw group title is passed through DateConverter before display; the map lookups
        // still use the unconverted title.
        String date = DateConverter.dateConvert(listTitle);

        String Theme = this.context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("Theme", "Preg_Theme");
        holder.headingTitle.setTypeface(null, Typeface.BOLD);
        // Four colours are possible: highlighted or plain, each in the Preg or the gynec palette.
        if (select == listPosition) {
            if (Theme.equals("Preg_Theme")) {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
            } else {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynecColorPrimaryDark));
            }
        } else {
            if (Theme.equals("Preg_Theme")) {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
            } else {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynec_vital_background));
            }
        }
        holder.headingTitle.setText(date);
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
     * Inner holder for the group heading view, created once per inflated group layout.
     */
    class ViewHolder {
                TextView headingTitle;
                public ViewHolder(View view) {
                headingTitle = (TextView) view.findViewById(R.id.listTitle);
            }
    }

    /**
     * Starts with a fresh list on each call, so repeated taps do not pile up duplicate labs from
     * earlier fetches.
     */
    private void getLabsList(final String encounterId) {
        showProgressDialog();
        showLabsList = new ArrayList<>();

        VolleyGetRequest jsonObjectRequest = new VolleyGetRequest("https://dot.example/dot/api/lab/labList?hospitalId=" + SearchPatient.hospitalId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        try {
                            // The lab list is only read when "success" is the string "true" and
                            // "data" is present; otherwise the progress dialog closes with no
                            // message.
                            if (response.getString("success").equals("true")) {
                                if (!response.isNull("data")) {
                                    // Each element of "data" must have "labId" and "labName"; they
                                    // become the id and name of one IdNameModel, kept in response
                                    // order.
                                    for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                        IdNameModel idNameModel = new IdNameModel();
                                        idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("labId"));
                                        idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("labName"));
                                        showLabsList.add(idNameModel);
                                    }
                                    Log.d("mira", "tesy values are:  " +showLabsList.toString());
                                    // An empty "data" array produces the no-labs toast instead of
                                    // the confirmation dialog.
                                    if (showLabsList.size() > 0) {
                                        // Not cancelable, so only Ok or Cancel closes it; Ok moves
                                        // on to the lab picker for the same encounter id.
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                                        alertDialogBuilder.setCancelable(false);
                                        alertDialogBuilder.setMessage("Do you want to forward this order to Lab");
                                        alertDialogBuilder.setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        ShowAlert(encounterId);
                                                    }
                                                });

                                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else {
                                        Toast.makeText(context, "No labs are there under your registered Hospital", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // If a key is missing partway through, the labs parsed so far stay in
                            // showLabsList, but no dialog or toast is shown.
                            e.printStackTrace();
                        }
                        Log.d("mir", "Response fir lab list is :  :" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Toast.makeText(context, "Unable to load labs. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
        // Queued on the application-wide Volley queue; Volley delivers both callbacks on the main
        // thread, which lets them touch dialogs and toasts.
        PregAppApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Copies the lab names into an array in the same order as showLabsList. For example, with labs
     * [A id 7, B id 9], tapping the second row gives i = 1, which maps to id 9.
     */
    private void ShowAlert(final String labEncounterId) {
        ArrayList<String> labNames = new ArrayList<String>();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        //Get string Array from arraylist
        for (int i = 0; i < showLabsList.size(); i++) {
            labNames.add(showLabsList.get(i).getName());
        }
        //Create sequence of items
        final String[] labNameArray = labNames.toArray(new String[labNames.size()]);
        builder.setCancelable(false);
        // A tap on a list item dismisses the picker and sends the forwarding request straight
        // away, with no further confirmation.
        builder.setItems(labNameArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("mirs","selected position is :  "+i+" phara,mcies  id is :  "+showLabsList.get(i).getId());
                uploadLabReportToLabs("order", showLabsList.get(i).getId(), labEncounterId);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Builds the request path as encounter id, then report type, then lab id, and sends an empty
     * JSON body. For example, encounter E12 and lab 7 give .../op/lab/E12/order/7.
     */
    private void uploadLabReportToLabs(String reportType, String labId, String LabEncounterId) {
        showProgressDialog();
        VolleyPostRequestNew jsonObjectRequest = new VolleyPostRequestNew("https://dot.example/dot/api/encounter/op/lab/" + LabEncounterId + "/" + reportType + "/" + labId,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("mira", "test resp for cancelling order is :  " + response.toString());

                try {
                    // Shows the server's "message" text whether or not the forwarding succeeded;
                    // if that key is missing, only the progress dialog is closed.
                    Toast.makeText(context,
                            response.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Toast.makeText(context, "Order was not forwarded to lab. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        // Volley's policy arguments are the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier, here 0, 1 and 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
    }

    /**
     * Made non-cancelable so the back key cannot dismiss it; it stays open until a request
     * callback calls dismissDialog.
     */
    public void showProgressDialog() {
        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }

    public void dismissDialog() {
        // Guards against a call made before any progress dialog has been created.
        if (pd != null) {
            pd.dismiss();
        }
    }
}
