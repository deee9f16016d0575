/*
 * Lists EMR question-and-answer entries, showing each entry's name, its answer in bold, its date
 * and who created it. The row at position select, which is 0 here, is drawn in primary_darklight.
 * Other rows get back the colors the holder read from its layout when it was created, which undoes
 * the highlight on recycled holders. The creator reads "You" when it matches the user name stored
 * in the LoginPref preferences.
 */
package com.evlevan.dot.doctoradapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;

import java.util.List;

import static android.content.Context.MODE_PRIVATE;

public class DrHistoryAdapter extends RecyclerView.Adapter<DrHistoryAdapter.ViewHolder> {

    Context context;

    /**
     * Index of the highlighted row; nothing in this class changes it, so the first row is the one
     * highlighted.
     */
    int select = 0;

    /**
     * May be null, and getItemCount then returns zero.
     */
    List<EmrModel> emrModelList;

    public DrHistoryAdapter(Context context, List<EmrModel> emrModelList) {
        this.context = context;
        this.emrModelList = emrModelList;
    }

    @Override
    public DrHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drhistory_item, null);
        DrHistoryAdapter.ViewHolder holder = new DrHistoryAdapter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DrHistoryAdapter.ViewHolder holder, final int position) {

        EmrModel emrModel = emrModelList.get(position);
        // Set on every bind, so recycled holders are bold too.
        holder.answer.setTypeface(null, Typeface.BOLD);

        if(select==position) {

            holder.question.setTextColor(context.getResources().getColor(R.color.primary_darklight));
            holder.answer.setTextColor(context.getResources().getColor(R.color.primary_darklight));
            holder.date.setTextColor(context.getResources().getColor(R.color.primary_darklight));

        } else {
            // Restores the layout's original colors, so a holder that was highlighted at position
            // 0 and is reused for another row loses the highlight.
            holder.question.setTextColor(holder.questionColors);
            holder.answer.setTextColor(holder.answerColors);
            holder.date.setTextColor(holder.dateColors);
        }
        // Preferences are read again for every bound row.
        SharedPreferences sharedPreferences=this.context.getSharedPreferences("LoginPref",MODE_PRIVATE);
        String loginUserName=sharedPreferences.getString("USER_NAME",null);


        // Requires USER_NAME to be stored, since with the null default the equals call throws
        // NullPointerException.
        if(loginUserName.equals(emrModel.getCreatedBy())) {
            holder.createdBy.setText("CreatedBy : " + "You ");
        }else
        {
            holder.createdBy.setText("CreatedBy :" + emrModel.getCreatedBy());
        }
          holder.question.setText(emrModel.getName());
        holder.answer.setText(emrModel.getAnswer());
        holder.date.setText(emrModel.getDate());
    }

    @Override
    public int getItemCount() {
        if(emrModelList!=null)
        {
            return emrModelList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView question, answer, date, createdBy;

        ColorStateList questionColors, answerColors, dateColors;

        ViewHolder(View itemView) {
            super(itemView);

            question = (TextView) itemView.findViewById(R.id.question);
            answer = (TextView) itemView.findViewById(R.id.answer);
            date = (TextView) itemView.findViewById(R.id.date);
            createdBy = (TextView) itemView.findViewById(R.id.createdBy);
            // Captured before any bind changes the colors, these are the layout defaults that
            // onBindViewHolder restores for rows that aren't highlighted.
            questionColors = question.getTextColors();
            answerColors = answer.getTextColors();
            dateColors = date.getTextColors();
        }
    }


}
