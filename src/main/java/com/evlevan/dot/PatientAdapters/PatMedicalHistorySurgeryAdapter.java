/*
 * Shows a patient's surgery-history entries as a list with a one-time header, a details dialog and
 * per-row deletion. onBindViewHolder fills each row from a HistoryModel and wires two listeners:
 * tapping the underlined name opens a dialog built from the same model, and the close button
 * removes the row at once and then calls deleteRecord. deleteRecord sends a delete request using
 * the patientId cached by the latest bind. On success it asks the owning fragment to reload this
 * section's type; on failure it puts the row back. The list passed in is changed in place.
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

public class PatMedicalHistorySurgeryAdapter extends RecyclerView.Adapter<PatMedicalHistorySurgeryAdapter.ViewHolder>
{
    Context context;
    List<HistoryModel> list;
    /**
     * type is only passed back to the fragment after a successful delete, so it tells the fragment
     * which history section to refresh.
     */
    String type;

    /**
     * Receives the getDeleteData(type) callback once the server accepts a delete.
     */
    EditPatientHistoryFragment fragment;
    public PatMedicalHistorySurgeryAdapter(Context context, List<HistoryModel> list, String type, EditPatientHistoryFragment fragment)
{
    this.context = context;
    this.list = list;
    this.type = type;
    this.fragment = fragment;
}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_medical_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;    }

    String totalAmount,patientId;
    boolean purchased = false;
    List<HistoryModel> chargeList;
    String totalAmounts;

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        // Refreshed from a static on every bind, so a later deleteRecord uses the id that was
        // current at the most recent bind.
        patientId = PatElectronicMedicalRecords.patientIDs;
        final HistoryModel model = list.get(position);
        // Only the row at index 0 shows the description, from and to labels, so they read as a
        // header above the list. The else branch is needed because a recycled holder keeps the
        // visibility it had for its previous row.
        if(position == 0)
        {
            holder.txtdescription.setVisibility(View.VISIBLE);
            holder.txtfromdate.setVisibility(View.VISIBLE);
            holder.txttodate.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txtfromdate.setVisibility(View.GONE);
            holder.txttodate.setVisibility(View.GONE);
            holder.txtdescription.setVisibility(View.GONE);
        }

        holder.txtillnessname.setText(model.getHistoryDetailsEdit());
        // ORs the underline flag into the existing paint flags, so other flags are kept while the
        // name is marked as tappable.
        holder.txtillnessname.setPaintFlags(holder.txtillnessname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The string "null" marks a missing date. Setting empty text, instead of skipping the
        // call, clears a date left in a recycled holder.
        if(!(model.getFromdateEdit().equals("null")))
        {
            holder.illness_from.setText(model.getFromdateEdit());
        }
        else
        {
            holder.illness_from.setText("");
        }

        if(!(model.getTodateEdit().equals("null")))
        {
            holder.illness_to.setText(model.getTodateEdit());
        }
        else
        {
            holder.illness_to.setText("");
        }


        holder.illness_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Reads the live position because the bind-time position goes stale once earlier
                // rows are removed. NO_POSITION means the holder is no longer tied to an item, so
                // the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The row is removed before the server answers, so it vanishes immediately.
                // deleteRecord's error handler restores it.
                list.remove(pos);
                notifyItemRemoved(pos);
                // Rebinds the rows from pos onward so the header labels move to whichever row is
                // now first, and each row captures its new model.
                notifyItemRangeChanged(pos, getItemCount());
                // model and pos are passed along so a failed request can reinsert the same item
                // where it was.
                deleteRecord(model.getFormId(), model, pos);
            }
        });



        holder.txtillnessname.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A fresh dialog is built on each tap, so nothing carries over from another row.
                // Lines whose value is "null" keep the layout's default text.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.custom_alert_illness);
                dialog.setTitle("Details...");
                TextView description = (TextView) dialog.findViewById(R.id.description_illness);
                TextView strtdate = (TextView) dialog.findViewById(R.id.txt_strtdate);
                TextView txt_todate = (TextView) dialog.findViewById(R.id.txt_todate);
                TextView details_desc = (TextView) dialog.findViewById(R.id.txt_remarks);
                TextView txt_addedAt = (TextView) dialog.findViewById(R.id.time_date);
                Button btnok = (Button) dialog.findViewById(R.id.btn_ok);


                    description.setText("Description :  "+model.getHistoryDetailsEdit());

                if(!(model.getFromdateEdit().equals("null")))
                {
                    strtdate.setText("From date :  "+model.getFromdateEdit());
                }

                if(!(model.getTodateEdit().equals("null")))
                {
                    txt_todate.setText("To date :  "+model.getTodateEdit());
                }

                // Remarks are hidden when the value is the string "null" or empty; otherwise they
                // are shown with a label.
                if(model.getDetails().equals("null")|| model.getDetails().isEmpty()||model.getDetails().equals(""))
                {
                    details_desc.setVisibility(View.GONE);
                }
                else
                {
                    details_desc.setText("Remarks :  "+model.getDetails());
                    Log.d("sfsdf","is "+model.getDetails());
                }

                if(!(model.getModifiedDate().equals("null")))
                {
                    txt_addedAt.setText("Added at :  "+model.getModifiedDate());
                }

                btnok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });



    }

    @Override
    public int getItemCount()
    {
        // Reflects the current list, which shrinks on each close tap and grows back when a delete
        // fails.
        return list.size();
    }

    /**
     * Sends a body-less DELETE for formId under the cached patientId. On success, only the
     * fragment callback runs, because the row is already gone locally. On error, the model is
     * reinserted and the whole list is redrawn, since positions may have shifted while the request
     * was pending.
     */
    private void deleteRecord(Long formId, final HistoryModel model, final int pos) {
        Log.d("fgh","is "+formId);
        JsonObjectRequest jsonel = new JsonObjectRequest(Request.Method.DELETE, "https://clinic.example/dot/api/encounter/op/" + patientId + "/delete?formId="+formId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("awer","is "+response);
                        fragment.getDeleteData(type);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clamps the index to the current size so add never goes out of range. For
                        // example, a row removed at 3 while the list now holds 2 items is inserted
                        // at 2, the end.
                        list.add(Math.min(pos, list.size()), model);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Unable to delete record, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
        // Queued on the shared request queue held by PregAppApplication.
        PregAppApplication.getInstance().getRequestQueue().add(jsonel);

        // Sets a zero initial timeout, one retry and a backoff multiplier of 1.
        jsonel.setRetryPolicy(new DefaultRetryPolicy( 0, 1, 1));
    }

    /**
     * Caches the row's views in the constructor so binding does not search the view tree each
     * time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView  specialityName,serviceName,totalAmount,serviceAmount,packageAmount,txtfromdate,txttodate,txtdescription;
        TextView txtillnessname, illness_from, illness_to;
        Button illness_close_button;
        LinearLayout parentlay_charges;

        public ViewHolder(View v)
        {
            super(v);
            txtillnessname = (TextView) v.findViewById(R.id.txtillnessname);
            illness_from = (TextView) v.findViewById(R.id.illness_from);
            illness_to = (TextView) v.findViewById(R.id.illness_to);
            illness_close_button = (Button) v.findViewById(R.id.illness_close_button);
            txtfromdate=(TextView)v.findViewById(R.id.txtfrom);
            txttodate=(TextView)v.findViewById(R.id.txttodate);
            txtdescription=(TextView)v.findViewById(R.id.txtdescription);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and states the date the package becomes available;
     * only the Ok button closes it.
     */
    public void showAlerts(String purchaseDate)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage("This package is available from " + purchaseDate + " ");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
