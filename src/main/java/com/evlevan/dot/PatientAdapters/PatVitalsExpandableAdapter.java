/*
 * Feeds an ExpandableListView of vital signs grouped under date headings. Each title in
 * expandableListTitle keys its EmrModel list in expandableListDetail, and a title with no entry
 * makes getChild and getChildrenCount throw NullPointerException. Child rows show the vital sign
 * name, value and creator, with the sign's colour taken from the Theme preference. Headers reuse
 * the pat_presc_list_group layout, highlight the position equal to select and show the title
 * through DateConverter.dateConvert. The PatVitalsFragment passed in is kept in a field.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evlevan.dot.Patient.PatVitalsFragment;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DateConverter;

import java.util.HashMap;
import java.util.List;

public class PatVitalsExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private HashMap<String, List<EmrModel>> expandableListDetail;
    PatVitalsFragment fragment;
    /**
     * Header position drawn with the highlight colour; it begins at 0.
     */
    int select = 0;

    public PatVitalsExpandableAdapter(Context context, List<String> expandableListTitle,
                                      HashMap<String, List<EmrModel>> expandableListDetail, PatVitalsFragment fragment) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final EmrModel vitalsModel = (EmrModel) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.vitals_expandable_item, null);
        }
        TextView vitalSign = (TextView) convertView.findViewById(R.id.vital_sign);
        TextView vitalValue = (TextView) convertView.findViewById(R.id.vital_value);
        TextView createdBy = (TextView) convertView.findViewById(R.id.createdBy);

        // Preferences are read once per child call and serve both the theme colour and the creator
        // check below.
        SharedPreferences pref = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String theme = pref.getString("Theme", "Preg_Theme");
        // Only the exact value Preg_Theme keeps the pregnancy colour, and Preg_Theme is also the
        // default when Theme is missing.
        if (theme.equals("Preg_Theme")) {
            vitalSign.setTextColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            vitalSign.setTextColor(context.getResources().getColor(R.color.gynecColorAccent));
        }
        vitalSign.setText(vitalsModel.getVitalsign());
        vitalValue.setText(vitalsModel.getValue1());
        // If no USER_NAME is stored, userName is null and equals returns false, so the creator's
        // name is shown. getCreatedBy must not be null.
        String userName = pref.getString("USER_NAME", null);
        if (vitalsModel.getCreatedBy().equals(userName)) {
            createdBy.setText("CreatedBy : You ");
        } else {
            createdBy.setText("CreatedBy :" + vitalsModel.getCreatedBy());
        }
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

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        String listTitle = (String) getGroup(listPosition);
        // The first inflate attaches a ViewHolder tag, and later calls reuse it from the recycled
        // view.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Shares the prescription group layout, so both adapters depend on its listTitle view.
            convertView = layoutInflater.inflate(R.layout.pat_presc_list_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String theme = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("Theme", "Preg_Theme");
        holder.headingTitle.setTypeface(null, Typeface.BOLD);
        // The selected header gets the darker colour of the active theme and every other header
        // the lighter background. Setting it in all cases overwrites a recycled header's previous
        // colour.
        if (select == listPosition) {
            if (theme.equals("Preg_Theme")) {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
            } else {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynecColorPrimaryDark));
            }
        } else {
            if (theme.equals("Preg_Theme")) {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
            } else {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynec_vital_background));
            }
        }
        holder.headingTitle.setText(DateConverter.dateConvert(listTitle));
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

    class ViewHolder {
        TextView headingTitle;

        public ViewHolder(View view) {
            headingTitle = (TextView) view.findViewById(R.id.listTitle);
        }
    }
}
