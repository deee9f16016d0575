/*
 * Lists dates in a RecyclerView, each with a radio group whose visible session buttons depend on
 * sessionVal, and reports the session chosen for a date to a ClickListener. checkedIds remembers
 * the checked button id for each adapter position, so recycled rows show the right choice.
 * onBindViewHolder restores that choice with the change listener detached, then attaches a
 * listener that records the new choice and calls ItemClicked with the button's text, the position
 * and the shown date.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.ProfileSettings;
import com.evlevan.dot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnAvailableDatesListAdapter extends RecyclerView.Adapter<UnAvailableDatesListAdapter.ViewHolder> {


    Activity activity;
    List<String> datesList;
    String sessionVal;
    ClickListener clickListener;
    /**
     * Maps adapter position to the checked RadioButton view id; a position with no entry reads as
     * -1, meaning nothing is chosen.
     */
    SparseIntArray checkedIds = new SparseIntArray();

    public interface ClickListener {
        /**
         * Receives the checked button's label as session, the row position and the row's date
         * text.
         */
        void ItemClicked(String session, int position, String date);
    }

    public UnAvailableDatesListAdapter(Activity activity, List<String> data, String sessionVal) {
        Log.d("test", "coming inside of unavaible dates list adapter " + data.size());
        this.activity = activity;
        this.datesList = data;
        this.sessionVal = sessionVal;
    }


    /**
     * Takes a ProfileSettings, which must therefore implement ClickListener. It has to be set
     * before any radio button is tapped, because the change listener calls it without a null
     * check.
     */
    public void setClickListener(ProfileSettings clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public UnAvailableDatesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("test", "coming inside of unavaible dates list adapter on createview holder " + datesList.size());
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unavilable_dates_single_list_item, parent, false);

        return new UnAvailableDatesListAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(UnAvailableDatesListAdapter.ViewHolder holder, int position) {

        ArrayList<String> datesListArrayList = new ArrayList<String>();
        datesListArrayList.addAll(datesList);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        holder.txtDate.setText(datesListArrayList.get(position));


        // sessionVal picks the buttons: "Both" shows all three, "Only Session1" only the first,
        // "Only Session2" only the second, and any other value hides all three, leaving the row
        // with just its date.
        if (sessionVal.equals("Both")) {

            holder.radioButton1.setVisibility(View.VISIBLE);
            holder.radioButton2.setVisibility(View.VISIBLE);
            holder.radioButton3.setVisibility(View.VISIBLE);
        } else if (sessionVal.equals("Only Session1")) {

            holder.radioButton1.setVisibility(View.VISIBLE);
            holder.radioButton2.setVisibility(View.GONE);
            holder.radioButton3.setVisibility(View.GONE);

        } else if (sessionVal.equals("Only Session2")) {

            holder.radioButton1.setVisibility(View.GONE);
            holder.radioButton2.setVisibility(View.VISIBLE);
            holder.radioButton3.setVisibility(View.GONE);

        } else {

            holder.radioButton1.setVisibility(View.GONE);
            holder.radioButton2.setVisibility(View.GONE);
            holder.radioButton3.setVisibility(View.GONE);

        }
        holder.radioButton1.setTag(position);
        holder.radioButton2.setTag(position);
        holder.radioButton3.setTag(position);

        // The old listener is removed first because check() and clearCheck() below fire it.
        // Otherwise a recycled holder would store this row's restored id under the previous row's
        // position and call ItemClicked for that position.
        holder.radioGroup.setOnCheckedChangeListener(null);
        if (checkedIds.get(position, -1) != -1) {
            holder.radioGroup.check(checkedIds.get(position));
        } else {
            holder.radioGroup.clearCheck();
        }

        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                String text = "";
                // A group with no checked button reports -1; in that case nothing is recorded or
                // reported.
                if (holder.radioGroup.getCheckedRadioButtonId() != -1) {
                    int id = holder.radioGroup.getCheckedRadioButtonId();
                    checkedIds.put(position, id);
                    View radioButton = holder.radioGroup.findViewById(id);
                    // The label passed on is the checked button's text, found by the button's
                    // index among the group's children.
                    int radioId = holder.radioGroup.indexOfChild(radioButton);
                    RadioButton btn = (RadioButton) holder.radioGroup.getChildAt(radioId);
                    text = (String) btn.getText();
                    clickListener.ItemClicked(text, position, holder.txtDate.getText().toString());
                }


            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return datesList.size();
    }

    /**
     * Holds the date text, the radio group and its three buttons (session 1, session 2 and whole
     * day), looked up by their view ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtDate;
        RadioGroup radioGroup;
        RadioButton radioButton1, radioButton2, radioButton3;

        ViewHolder(View convertView) {
            super(convertView);

            txtDate = (TextView) convertView.findViewById(R.id.txtView_date);
            radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);
            radioButton1 = (RadioButton) convertView.findViewById(R.id.radioBtn_session1);
            radioButton2 = (RadioButton) convertView.findViewById(R.id.radioBtn_session2);
            radioButton3 = (RadioButton) convertView.findViewById(R.id.radioBtn_wholeDay);
        }
    }

}
