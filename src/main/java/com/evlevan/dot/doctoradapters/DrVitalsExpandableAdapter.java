/*
 * Feeds an ExpandableListView with vitals grouped by a title string. The title list fixes the
 * order and count of groups, and the map gives each title's EmrModel list as its children. Group
 * rows show the title through DateConverter.dateConvert and reuse views through a ViewHolder tag.
 * Child rows show the vital sign, its first value and the creator. The group whose position equals
 * select gets the darker heading colour.
 */
package com.evlevan.dot.doctoradapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DateConverter;

import java.util.HashMap;
import java.util.List;

public class DrVitalsExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * select starts at 0 and is never assigned elsewhere in this class, so the first group is the
     * one highlighted.
     */
    int select = 0;
    private Context context;
    private List<String> expandableListTitle;
    /**
     * Every title in the list must be a key in this map. getChild and getChildrenCount look titles
     * up here, and a missing key returns null, so the call throws NullPointerException.
     */
    private HashMap<String, List<EmrModel>> expandableListDetail;

    public DrVitalsExpandableAdapter(Context context, List<String> expandableListTitle, HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return expandableListDetail.get(expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions: a child's index within its group, and a group's index within the
        // list.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final EmrModel vitalsModel = (EmrModel) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with a null parent, so layout params on the item layout's root
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.vitals_expandable_item, null);
        }
        TextView vitalSign = (TextView) convertView.findViewById(R.id.vital_sign);
        TextView vitalValue = (TextView) convertView.findViewById(R.id.vital_value);
        TextView createdBy = (TextView) convertView.findViewById(R.id.createdBy);
        vitalSign.setTextColor(context.getResources().getColor(R.color.primary_darklight));
        vitalSign.setText(vitalsModel.getVitalsign());
        vitalValue.setText(vitalsModel.getValue1());
        // For example, a creator "Nurse" shows "CreatedBy :Nurse", and a null creator shows
        // "CreatedBy :null".
        createdBy.setText("CreatedBy :" + vitalsModel.getCreatedBy());
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return expandableListDetail.get(expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pat_presc_list_group, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headingTitle.setTypeface(null, Typeface.BOLD);
        // Both branches set a colour because a recycled heading may still carry the highlight from
        // another position.
        if (select == listPosition) {
            viewHolder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            viewHolder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
        }
        // The heading shows the title after DateConverter.dateConvert, while the map lookup uses
        // the raw title.
        viewHolder.headingTitle.setText(DateConverter.dateConvert(listTitle));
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
