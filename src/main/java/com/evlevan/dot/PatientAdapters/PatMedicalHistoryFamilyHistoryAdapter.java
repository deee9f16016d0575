/*
 * Shows family history entries in a RecyclerView, each with its text and a "Selected" or "Not
 * selected" status, and supports a details dialog and deletion. The close button removes the entry
 * from the shared list at once. deleteRecord then sends a DELETE keyed by the entry's history id
 * and the patient id copied from PatElectronicMedicalRecords while binding. Success passes
 * typeDetails to the fragment's getDeleteData, and failure reinserts the entry and shows a toast.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class PatMedicalHistoryFamilyHistoryAdapter extends RecyclerView.Adapter<PatMedicalHistoryFamilyHistoryAdapter.ViewHolder>{

    List<HistoryModel> list;
    Context context;
    boolean purchased=false;
    EditPatientHistoryFragment fragment;
    String totalAmounts;
    /**
     * Set from PatElectronicMedicalRecords.patientIDs on each bind, and read later by deleteRecord
     * when it builds the request path.
     */
    String patientId;
    /**
     * Holds the constructor's type argument, which is returned to fragment.getDeleteData after a
     * successful delete.
     */
    String typeDetails;
    String totalAmount;
    String val;
    List<HistoryModel>  chargeList;
    /**
     * Keeps the caller's list itself rather than a copy, so removing and reinserting rows changes
     * the caller's data too.
     */
    public PatMedicalHistoryFamilyHistoryAdapter(Context context, List<HistoryModel>  list, String type, EditPatientHistoryFragment fragment) {
        this.context = context;
        this.list = list;
        this.typeDetails = type;
        this.fragment=fragment;
    }

    @Override
    public PatMedicalHistoryFamilyHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to parent because RecyclerView adds row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_medical_history_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PatMedicalHistoryFamilyHistoryAdapter.ViewHolder holder, int position) {
        // Copied on every bind so the patient id is current by the time a close button in a bound
        // row can be pressed.
        patientId = PatElectronicMedicalRecords.patientIDs;
        final HistoryModel model = list.get(position);
        holder.txtdetailsName.setText(model.getMedicalHistorydetails());
        // Converts the boolean into the same two labels that the details dialog uses.
        holder.detailsStatus.setText(model.isStatus() ? "Selected" : "Not selected");

        holder.addeddetails_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the holder's live position because deletions above shift this row.
                // NO_POSITION means the holder is detached, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // Removes the row before the request is sent. The error listener in deleteRecord
                // undoes this if the server call fails.
                list.remove(pos);
                notifyItemRemoved(pos); //notify adapter about deleted row
                // Rebinds the rows from pos to the end so each holder's click handlers and text
                // match the shifted positions.
                notifyItemRangeChanged(pos,getItemCount()); //just update recyclerview

                // Deletes by history id, unlike the drug and illness lists, which send a form id.
                deleteRecord(model.getHistoryId(), model, pos);

            }
        });
        //Onclick listener.
        holder.txtdetailsName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creates a new dialog on each tap, filled from the captured model and not from
                // the row views.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.custom_alert_medicalhistory);
                dialog.setTitle("Details...");

                TextView txt_description = (TextView) dialog.findViewById(R.id.description_historydetails);
                TextView txt_status = (TextView) dialog.findViewById(R.id.txtstatus);
                TextView txt_time = (TextView) dialog.findViewById(R.id.time_date);

                Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                txt_description.setText("Description :  " + model.getMedicalHistorydetails());
                // The status shown here always matches the row's label, because both come from the
                // same isStatus value.
                txt_status.setText("Status :  " + (model.isStatus() ? "Selected" : "Not selected"));
                // The added-at line is set only when the date is not the text "null". Otherwise
                // the layout's default text remains.
                if(!model.getMedicalHistorymodifiedDate().equals("null")) {
                    txt_time.setText("Added at :  " + model.getMedicalHistorymodifiedDate());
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
        // Reads the list live, so the count changes at once after a removal or reinsertion.
        return list.size();
    }

    /**
     * Only the name, status and close button are looked up. The remaining declared views stay
     * unassigned.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtdetailsName,illness_to,txtfromdate,
                specialityName, packageAmount,txttodate;
        LinearLayout parentlay_charges;
        TextView detailsStatus;
        Button addeddetails_close_button;
        public ViewHolder(View itemView) {
            super(itemView);
            txtdetailsName=itemView.findViewById(R.id.txtdetailsname);
            addeddetails_close_button=itemView.findViewById(R.id.addeddetails_close_button);
            detailsStatus= itemView.findViewById(R.id.details_status);

        }


    }
    /**
     * Builds an alert that cannot be cancelled from outside, with the given date in its message
     * and an Ok button as its only way to close.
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
    /**
     * Adds a DELETE request to the shared Volley queue. The patient id goes in the path and id
     * goes in the historyId query parameter. model and pos exist only to restore the row if the
     * request fails.
     */
    private void deleteRecord(Long id, final HistoryModel model, final int pos) {
        Log.d("fgh","is "+id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE,
                "https://dot.example/dot/api/encounter/op/"+patientId+"/delete?historyId="+id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("awer","is "+jsonObject);
                // After the server confirms the delete, typeDetails is handed to the fragment.
                fragment.getDeleteData(typeDetails);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Puts the entry back at its former index, capped at the current size. If the list
                // shrank from 4 to 2 after deleting index 3, the entry is re-added at index 2, the
                // end.
                list.add(Math.min(pos, list.size()), model);
                // Refreshes all rows because the restored index may not match where the row was
                // before.
                notifyDataSetChanged();
                Toast.makeText(context, "Unable to delete record, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs in the background, and its listeners fire later on the main thread.
        PregAppApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
        // Sets an initial timeout of 0 ms along with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
}
