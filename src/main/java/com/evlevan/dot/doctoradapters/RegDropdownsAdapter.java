/*
 * Adapter for a dropdown of registration lookups (RegDropdownsModel). One string, listnamesent,
 * decides whether rows show the hospital, country or state name. getView and convertResultToString
 * both use the same three keys to pick a getter, so the key given at construction must be
 * HospitalName, CountryName or StateName for text to appear. The filter clears and returns the
 * shared suggestions field, and publishResults replaces the displayed items only when that field
 * holds entries.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.RegDropdownsModel;

import java.util.ArrayList;

public class RegDropdownsAdapter extends ArrayAdapter<RegDropdownsModel> {
    private ArrayList<RegDropdownsModel> items;
    private int viewResourceId;
    public Activity activity;
    private ArrayList<RegDropdownsModel> itemsAll;
    private ArrayList<RegDropdownsModel> suggestions;
    private String listnamesent;


    public RegDropdownsAdapter(Activity activity, int viewResourceId, ArrayList<RegDropdownsModel> items, String listnamesent) {
        super(activity, viewResourceId, items);
        this.items = items;
        // itemsAll is a shallow clone kept apart from items. items is the list ArrayAdapter
        // displays, and publishResults would clear and refill it.
        this.itemsAll = (ArrayList<RegDropdownsModel>) items.clone();
        this.suggestions = new ArrayList<RegDropdownsModel>();
        this.viewResourceId = viewResourceId;
        this.listnamesent = listnamesent;
    }

    public View getView(int position, View v, ViewGroup parent) {

        View viewlayout = v;
        if (viewlayout == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed regardless of viewResourceId. A recycled view is reused and its
            // text is rewritten below.
            viewlayout = vi.inflate(R.layout.dropdown_view, null, false);
        }

        RegDropdownsModel regDomen = items.get(position);

        if (regDomen != null) {
            TextView DomainName = (TextView) viewlayout.findViewById(R.id.name);
            String temName = null;
            if (regDomen != null) {

                // Each check compares listnamesent with a literal key. With no match temName stays
                // null, and setText(null) shows empty text.
                if (listnamesent == "HospitalName")
                    temName = regDomen.getHospitalName();
                if (listnamesent == "CountryName")
                    temName = regDomen.getCountryName();
                if (listnamesent == "StateName")
                    temName = regDomen.getStateName();
                DomainName.setText(temName);
            }

        }

        return viewlayout;

    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }


    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            String str = null;
            // Uses the same key selection as getView to give the text for a chosen suggestion. An
            // unmatched key gives null.
            if (listnamesent == "HospitalName")
                str = ((RegDropdownsModel) resultValue).getHospitalName();
            else if (listnamesent == "CountryName")
                str = ((RegDropdownsModel) resultValue).getCountryName();
            else if (listnamesent == "StateName")
                str = ((RegDropdownsModel) resultValue).getStateName();

            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // suggestions is the adapter's own field. It is emptied before each run and then
                // handed out as the result values, so the published list and this field are the
                // same object.
                suggestions.clear();
                // No item is matched here, so the suggestions stay empty.
                for (RegDropdownsModel regDomen : itemsAll) {
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<RegDropdownsModel> filterList = (ArrayList<RegDropdownsModel>) results.values;
            // With the suggestions left empty, count is 0 and the displayed items stay as given. A
            // non-empty result would clear the ArrayAdapter list and refill it from filterList.
            if (results != null && results.count > 0) {
                clear();
                for (RegDropdownsModel c : filterList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
