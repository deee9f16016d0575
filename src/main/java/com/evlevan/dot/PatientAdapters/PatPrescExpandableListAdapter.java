/*
 * Feeds an ExpandableListView of prescriptions grouped under date headings. expandableListTitle
 * gives the group order, and each title is the key into expandableListDetail for that group's
 * EmrModel children. Every title must therefore have a map entry, or getChild and getChildrenCount
 * throw NullPointerException. Group headers are bold and coloured by the Theme preference and by
 * whether their position equals select; they show the title passed through
 * DateConverter.dateConvert. Child rows show drug, per-oral value, days, dosage, instructions and
 * creator, with the more menu hidden.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DateConverter;

import java.util.HashMap;
import java.util.List;

public class PatPrescExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Position of the header drawn with the darker highlight colour. It starts at 0, so the first
     * group is highlighted unless another value is assigned.
     */
    int select = 0;

    public PatPrescExpandableListAdapter(Context context, List<String> expandableListTitle,
                                         HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Child ids are only the index inside the group, so the same id appears in every group.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final EmrModel prescriptionModel = (EmrModel) getChild(listPosition, expandedListPosition);
        // Child views are recycled without a holder, so every view is looked up again on each
        // call.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.drprescription_item, null);
        }
        TextView drugName = (TextView) convertView.findViewById(R.id.drug_name);
        TextView oralValue = (TextView) convertView.findViewById(R.id.oral_value);
        TextView noOfDays = (TextView) convertView.findViewById(R.id.no_of_days);
        TextView quantity = (TextView) convertView.findViewById(R.id.quantity);
        TextView dosage = (TextView) convertView.findViewById(R.id.dosage);
        TextView createdBy = (TextView) convertView.findViewById(R.id.createdBy);
        ImageView moreMenu = (ImageView) convertView.findViewById(R.id.more_menu);
        // The more menu is hidden on every child row, whether new or recycled.
        moreMenu.setVisibility(View.GONE);

        drugName.setText(prescriptionModel.getDrugName());
        oralValue.setText(prescriptionModel.getPerOralValue());
        // The quantity view shows the dosage and the dosage view shows the special instructions.
        // Labels are added in code, so 5 days gives "Days : 5".
        noOfDays.setText("Days : " + String.valueOf(prescriptionModel.getNoOfDays()));
        quantity.setText("Dosage : " + prescriptionModel.getDosage());
        dosage.setText(prescriptionModel.getSpecialInstructions());
        // A creator equal to the stored USER_NAME shows "You". getCreatedBy must not be null.
        String userName = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_NAME", null);
        if (prescriptionModel.getCreatedBy().equals(userName)) {
            createdBy.setText("CreatedBy : You ");
        } else {
            createdBy.setText("CreatedBy :" + prescriptionModel.getCreatedBy());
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
        // A header stores its ViewHolder as a tag when first inflated, so recycled headers skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pat_presc_list_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SharedPreferences pref = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // Any Theme value other than Preg_Theme selects the gynec colour pair. A missing key
        // defaults to Preg_Theme.
        String theme = pref.getString("Theme", "Preg_Theme");
        holder.headingTitle.setTypeface(null, Typeface.BOLD);
        // Every branch sets a background, so a recycled header never keeps the colour of the group
        // it showed before.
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
