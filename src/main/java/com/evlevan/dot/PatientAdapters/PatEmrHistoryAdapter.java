/*
 * Lists EMR question-and-answer entries in a RecyclerView, one EmrModel per row, showing the
 * answer in bold, the entry date and who created it. onBindViewHolder reads the logged-in user
 * name from the LoginPref shared preferences on every bind and shows "You" when it matches the
 * entry's creator.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;

import java.util.List;

public class PatEmrHistoryAdapter extends RecyclerView.Adapter<PatEmrHistoryAdapter.ViewHolder> {

    Context context;
    List<EmrModel> emrModelList;

    public PatEmrHistoryAdapter(Context context, List<EmrModel> emrModelList) {
        this.context = context;
        this.emrModelList = emrModelList;
    }

    @Override
    public PatEmrHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drhistory_item, parent, false);
        return new PatEmrHistoryAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PatEmrHistoryAdapter.ViewHolder holder, final int position) {
        EmrModel emrModel = emrModelList.get(position);
        holder.answer.setTypeface(null, Typeface.BOLD);
        // Read on every bind, so a changed login is picked up. If USER_NAME is absent the value is
        // null and every row shows the creator's name. getCreatedBy must be non-null because
        // equals is called on it.
        String userName = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_NAME", null);
        if (emrModel.getCreatedBy().equals(userName)) {
            holder.createdBy.setText("CreatedBy : You ");
        } else {
            holder.createdBy.setText("CreatedBy :" + emrModel.getCreatedBy());
        }
        holder.question.setText(emrModel.getName());
        holder.answer.setText(emrModel.getAnswer());
        holder.date.setText(emrModel.getDate());
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash; onBindViewHolder is only called for
        // positions below this count.
        if (emrModelList != null) {
            return emrModelList.size();
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView question, answer, date, createdBy;

        ViewHolder(View itemView) {
            super(itemView);
            question = (TextView) itemView.findViewById(R.id.question);
            answer = (TextView) itemView.findViewById(R.id.answer);
            date = (TextView) itemView.findViewById(R.id.date);
            createdBy = (TextView) itemView.findViewById(R.id.createdBy);
        }
    }
}
