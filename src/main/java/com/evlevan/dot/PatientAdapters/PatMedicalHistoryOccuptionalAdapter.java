/*
 * Lists history entries as rows, each showing underlined details text and a "Selected" or "Not
 * selected" status. Tapping the text opens a dialog with the description, the status and, when
 * there is one, the modified date. Tapping a row's close button removes the entry from the shared
 * list at once and then sends a DELETE request for it. On success, typeDetails is handed to the
 * owning fragment's getDeleteData; on failure, the entry is put back and a toast is shown. The
 * patient id used in that request is copied from PatElectronicMedicalRecords.patientIDs on every
 * bind.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class PatMedicalHistoryOccuptionalAdapter extends RecyclerView.Adapter<PatMedicalHistoryOccuptionalAdapter.ViewHolder> {
    String typeDetails;
    Context context;
    /**
     * Backing list exactly as the caller passed it; deletes and restores below change this same
     * list object, so the caller sees those changes.
     */
    List<HistoryModel> list;
    List<HistoryModel> chargeList;
    String val;
    String totalAmount;
    String totalAmounts;
    boolean purchased=false;
    /**
     * Overwritten at each bind, so a delete uses the value read at the most recent bind of any
     * row.
     */
    String patientId;
    EditPatientHistoryFragment fragment;
    /**
     * typeDetails is kept only so it can be handed back to fragment after a successful delete.
     */
    public PatMedicalHistoryOccuptionalAdapter(Context context, List<HistoryModel> list,String typeDetails,EditPatientHistoryFragment fragment) {
        this.context = context;
        this.list = list;
        this.typeDetails = typeDetails;
        this.fragment = fragment;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_medical_history_view, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        patientId = PatElectronicMedicalRecords.patientIDs;
        HistoryModel model = list.get(position);
        holder.txtdetailsName.setText(model.getMedicalHistorydetails());
        // ORs in the underline flag, so any other paint flags already on a reused view stay set.
        holder.txtdetailsName.setPaintFlags(holder.txtdetailsName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.detailsStatus.setText(model.isStatus() ? "Selected" : "Not selected");

        // Listeners are set again on every bind because holders are recycled; each listener
        // captures the model of this bind.
        holder.txtdetailsName.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.custom_alert_medicalhistory);
                dialog.setTitle("Details...");

                TextView description = (TextView) dialog.findViewById(R.id.description_historydetails);
                TextView status = (TextView) dialog.findViewById(R.id.txtstatus);
                TextView time = (TextView) dialog.findViewById(R.id.time_date);
                Button okbtn = (Button) dialog.findViewById(R.id.btn_ok);


                description.setText("Description :  "+model.getMedicalHistorydetails());

                status.setText("Status :  " + (model.isStatus() ? "Selected" : "Not selected"));
                // If the stored date is the literal text "null", the time view keeps whatever text
                // the layout gives it.
                if (!(model.getMedicalHistorymodifiedDate().equals("null"))) {
                    time.setText("Added at :  "+model.getMedicalHistorymodifiedDate());
                }

                okbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                //now that the dialog is set up, it's time to show it
                dialog.show();
            }
        });


        holder.addeddetails_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, since earlier removals may have shifted this
                // row; NO_POSITION means the row is mid-removal or not laid out, so the click is
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The row goes before the server replies, and the error handler restores it.
                list.remove(pos);
                notifyItemRemoved(pos);
                // Rebinds from pos onward so shifted rows refresh: in a list of 5 with pos 2,
                // former items 3 and 4 now sit at 2 and 3 and are bound again.
                notifyItemRangeChanged(pos, getItemCount());
                // Passes pos so a failed delete can put the entry back near its old place.
                deleteRecord(model.getHistoryId(), model, pos);
            }
        });
    }




    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Only the name, status and close button are looked up from the row layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtdetailsName,txtfromdate,txttodate,specialityName,packageAmount,illness_to,detailsStatus;
        LinearLayout parentlay_charges;
        Button addeddetails_close_button;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtdetailsName = itemView.findViewById(R.id.txtdetailsname);
            detailsStatus = itemView.findViewById(R.id.details_status);
            addeddetails_close_button = itemView.findViewById(R.id.addeddetails_close_button);
        }
    }

    /**
     * Builds a modal alert naming startDate; because setCancelable(false) is set, a back press or
     * outside tap won't close it, only Ok.
     */
    public void showAlerts(String startDate)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage("This package is available from "+startDate+" ");
        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Sends the DELETE through the app-wide Volley queue held by PregAppApplication; Volley
     * delivers replies on the main thread, so the list and adapter can be touched in the
     * callbacks.
     */
    private void deleteRecord(Long historyId, final HistoryModel model, final int pos) {
        Log.d("fgh","is "+historyId);
        // The id goes in as a query parameter; a null historyId becomes the text "null" through
        // string concatenation.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, "https://records.example/dot/api/encounter/op/" + patientId + "/delete?historyId="+historyId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("awer","is "+response);
                        // The row is already gone locally, so success only tells the fragment,
                        // passing the typeDetails given at construction.
                        fragment.getDeleteData(typeDetails);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Math.min keeps the index in range if the list shrank meanwhile: with pos 3 and a
                // list now of size 2, the entry returns at index 2, the end.
                list.add(Math.min(pos, list.size()), model);
                // A full refresh is used because the entry may not land at its old index.
                notifyDataSetChanged();
                Toast.makeText(context, "Unable to delete record, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        // DefaultRetryPolicy's arguments are an initial timeout of 0 ms, one retry, and a backoff
        // multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }
}
