/*
 * Lists deleted patient medical record entries in a RecyclerView, one HistoryModel per row. The
 * type string given to the constructor picks which HistoryModel fields are shown. The three named
 * types use the edited history details, date range, remarks and modifiedDate; any other type shows
 * the medical history details, a selected status and medicalHistorymodifiedDate. Each branch sets
 * the visibility of every optional view, so a recycled row never keeps stale lines.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;

import java.util.List;

public class PmrDeletedListsAdapter extends RecyclerView.Adapter<PmrDeletedListsAdapter.ViewHolder> {

    Context context;
    List<HistoryModel> list;
    String type;

    public PmrDeletedListsAdapter(Context context, List<HistoryModel> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public PmrDeletedListsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pmr_deleted_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PmrDeletedListsAdapter.ViewHolder holder, int position) {
        final HistoryModel model = list.get(position);
        // The match is exact and case-sensitive, so any other type string, including one with
        // different capitals, goes to the else branch.
        if (type.equals("Major illness") || type.equals("Major surgeries") || type.equals("Drug Allergies")) {
            holder.name.setText(model.getHistoryDetailsEdit());
            String dates = "";
            // Dates equal to the string "null" are skipped, and both getters must return non-null.
            // With both dates the text is "From date :  A   To date :  B"; with only the end date
            // it is "To date :  B"; with neither, the view is hidden.
            if (!model.getFromdateEdit().equals("null")) {
                dates = "From date :  " + model.getFromdateEdit();
            }
            if (!model.getTodateEdit().equals("null")) {
                dates = dates + (dates.isEmpty() ? "" : "   ") + "To date :  " + model.getTodateEdit();
            }
            holder.dates.setText(dates);
            holder.dates.setVisibility(dates.isEmpty() ? View.GONE : View.VISIBLE);
            // Remarks are hidden for a real null, the string "null" or an empty string.
            if (model.getDetails() == null || model.getDetails().equals("null") || model.getDetails().isEmpty()) {
                holder.remarks.setVisibility(View.GONE);
            } else {
                holder.remarks.setText("Remarks :  " + model.getDetails());
                holder.remarks.setVisibility(View.VISIBLE);
            }
            holder.status.setVisibility(View.GONE);
            holder.time.setText("Deleted at :  " + model.getModifiedDate());
        } else {
            holder.name.setText(model.getMedicalHistorydetails());
            holder.dates.setVisibility(View.GONE);
            holder.remarks.setVisibility(View.GONE);
            // A status of true shows Selected and false shows Not selected.
            holder.status.setText("Status :  " + (model.isStatus() ? "Selected" : "Not selected"));
            holder.status.setVisibility(View.VISIBLE);
            holder.time.setText("Deleted at :  " + model.getMedicalHistorymodifiedDate());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, dates, remarks, status, time;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.deleted_name);
            dates = itemView.findViewById(R.id.deleted_dates);
            remarks = itemView.findViewById(R.id.deleted_remarks);
            status = itemView.findViewById(R.id.deleted_status);
            time = itemView.findViewById(R.id.deleted_time);
        }
    }
}
