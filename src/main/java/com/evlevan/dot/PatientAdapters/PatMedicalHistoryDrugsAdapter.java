/*
 * Shows drug history entries in a RecyclerView, one underlined name per row, and lets the user
 * open a details dialog or delete a row. Deletion is optimistic. The close button removes the
 * entry from the shared list and updates the view at once. deleteRecord then sends a DELETE
 * request keyed by the entry's form id and by the patient id copied from
 * PatElectronicMedicalRecords during binding. A successful response hands the adapter's type
 * string to the fragment's getDeleteData, and a failure puts the entry back and shows a toast.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Patient.EditPatientHistoryFragment;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;

import java.util.List;

import org.json.JSONObject;

public class PatMedicalHistoryDrugsAdapter extends RecyclerView.Adapter<PatMedicalHistoryDrugsAdapter.ViewHolder>{

    EventListener listener;
    List<HistoryModel> list;
    Context context;
    boolean purchased=false;
    EditPatientHistoryFragment fragment;
    String totalAmounts;
    /**
     * Copied from PatElectronicMedicalRecords.patientIDs on every bind, and deleteRecord builds
     * its URL from whatever value was copied last.
     */
    String patientId;
    /**
     * Passed back unchanged to fragment.getDeleteData after a successful delete.
     */
    private String type;
    String totalAmount;
    List<HistoryModel>  chargeList;
    /**
     * Stores the caller's list and fragment by reference, so the removals and restorations below
     * change the same list object the caller holds.
     */
    public  PatMedicalHistoryDrugsAdapter(Context context, List<HistoryModel>  list, String type, EditPatientHistoryFragment fragment) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.fragment=fragment;
    }
    @Override
    public PatMedicalHistoryDrugsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself, and attaching
        // it here as well would fail.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_medical_drugsview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PatMedicalHistoryDrugsAdapter.ViewHolder holder, int position) {
        // Refreshed on each bind so a later delete from this row uses the patient id current at
        // binding time.
        patientId = PatElectronicMedicalRecords.patientIDs;
        final HistoryModel model = list.get(position);
        // Only the first row shows the description heading. The else branch is needed because
        // holders are recycled, so a holder that once showed position 0 would otherwise keep the
        // heading when reused at, say, position 3.
        if (position ==0 ) {
            holder.txtdescription.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.txtdescription.setVisibility(View.GONE);
        }

        holder.txtillnessname.setText(model.getHistoryDetailsEdit());
        // ORs in the underline flag so any paint flags already set on the view are kept. Tapping
        // the underlined name opens the details dialog.
        holder.txtillnessname.setPaintFlags( holder.txtillnessname.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        holder.illness_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's current position rather than the bound one because earlier
                // deletions shift rows: a row bound at 4 sits at 3 once a row above it is removed.
                // NO_POSITION means the holder no longer maps to a row, so nothing is removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The row disappears before the server answers, and deleteRecord restores it if
                // the request fails.
                list.remove(pos);
                notifyItemRemoved(pos); //notify adapter about deleted row
                // Rebinds every row from pos onward so the heading rule follows the new order. For
                // example, removing row 0 of 3 rebinds the new row 0, which then shows the
                // heading.
                notifyItemRangeChanged(pos,getItemCount()); //just update recyclerview

                // model was captured at bind time, so the request targets this row's form id even
                // if positions have shifted since.
                deleteRecord(model.getFormId(), model, pos);
            }
        });
        //Onclick listener.
        holder.txtillnessname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a new dialog on each tap from the illness layout. Its from/to date fields
                // are hidden because drug entries show only the description, remarks and added
                // time.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.custom_alert_illness);
                dialog.setTitle("Details...");

                TextView txt_description = (TextView) dialog.findViewById(R.id.description_illness);
                TextView txt_fromdate = (TextView) dialog.findViewById(R.id.txt_strtdate);
                TextView txt_todate = (TextView) dialog.findViewById(R.id.txt_todate);
                TextView txt_remarks = (TextView) dialog.findViewById(R.id.txt_remarks);
                TextView txt_time = (TextView) dialog.findViewById(R.id.time_date);

                Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                txt_fromdate.setVisibility(View.GONE);
                txt_todate.setVisibility(View.GONE);
                txt_description.setText("Description :  " +model.getHistoryDetailsEdit());
                // Remarks are hidden when they are empty or the literal text "null", and otherwise
                // shown with a label.
                if(model.getDetails().equals("null") || model.getDetails().isEmpty()) {
                    txt_remarks.setVisibility(View.GONE);
                }
                else {
                    txt_remarks.setText("Remarks :  " + model.getDetails());
                }
                // Fills the added-at line only when the date is not the text "null". Otherwise the
                // layout's own text stays.
                if(!model.getModifiedDate().equals("null")) {
                    txt_time.setText("Added at :  " + model.getModifiedDate());
                }
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }
    @Override
    public int getItemCount() {
        // Counts the live list, so the count drops as soon as a close-button removal happens.
        return list.size();
    }

    /**
     * Callback that receives a single string. The listener field has this type.
     */
    public interface EventListener {
        public void onEvent(String str);
    }

    /**
     * Looks up only the name, close button and description heading in the row layout. The other
     * declared view fields are never assigned here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName, serviceAmount,txtillnessname,illness_to,txtfromdate,txttodate,txtdescription,
                totalAmount, specialityName, doctorName,packageAmount;
        LinearLayout parentlay_charges;
        Button illness_close_button;
        public ViewHolder(View itemView) {
            super(itemView);
            txtillnessname=itemView.findViewById(R.id.txtillnessname);
            illness_close_button=itemView.findViewById(R.id.illness_close_button);
            txtdescription=itemView.findViewById(R.id.txtdescription);
        }


    }

    /**
     * Queues a DELETE for one entry on the application-wide Volley request queue. id becomes the
     * formId query value and patientId goes into the path. model and pos are used only to restore
     * the row if the call fails.
     */
    private void deleteRecord(Long id, final HistoryModel model, final int pos) {
        Log.d("fgh","is "+id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE,
                "https://dot.example/dot/api/encounter/op/"+patientId+"/delete?formId="+id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("awer","is "+jsonObject);
         // Runs on the main thread once the server responds, since Volley delivers responses
         // there.
         fragment.getDeleteData(type);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reinserts the entry at its old index, capped at the list size because other rows
                // may have been removed in the meantime. For example, deleting index 2 of 3 and
                // then one more row leaves size 1, so the entry goes back at index 1.
                list.add(Math.min(pos, list.size()), model);
                // Refreshes every row because the insertion point may differ from the original
                // position and the heading row may have changed.
                notifyDataSetChanged();
                Toast.makeText(context, "Unable to delete record, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        PregAppApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
        // Sets an initial timeout of 0 ms together with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Shows an alert whose message includes the given date. It cannot be cancelled from outside
     * and closes only through its Ok button.
     */
    public void showAlerts(String date)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);

        alertDialog.setCancelable(false);
        alertDialog.setMessage("This package is available from "+date+" ");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog1 = alertDialog.create();

        alertDialog1.show();
    }
}
