/*
 * Backs a dropdown of cities whose names start with the typed text, ignoring case. The constructor
 * keeps a snapshot of the full list in itemsAll, and each filter pass searches that snapshot.
 * Publishing then replaces the adapter's shown rows, which are the items list handed to
 * ArrayAdapter, so getView reads the filtered rows by position. Filtering runs off the UI thread
 * and publishing runs on it, as Filter does.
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
import com.evlevan.dot.doctormodels.CityData;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter<CityData> {
    private int viewResourceId;
    private ArrayList<CityData> items;
    private ArrayList<CityData> itemsAll;
    private ArrayList<CityData> suggestions;
    public Activity activity;

    public CityAdapter(Activity context, int viewResourceId, ArrayList<CityData> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Shallow copy taken before any filtering, so later clear and add calls on items never
        // shrink the set that is searched.
        this.itemsAll = (ArrayList<CityData>) items.clone();
        this.suggestions = new ArrayList<CityData>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is always patients_dropdown, whatever viewResourceId was given, and its
            // lab_name view holds the city name.
            v = vi.inflate(R.layout.patients_dropdown, null, false);
        }
        CityData city = items.get(position);
        if (city != null) {
            TextView nameView = (TextView) v.findViewById(R.id.lab_name);
            if (city != null) {
                nameView.setText(city.getCityName());
            }
        }
        return v;
    }

    @Override
    public android.widget.Filter getFilter() {
        return nameFilter;
    }

    /**
     * One instance serves every getFilter call, and an AutoCompleteTextView runs it as the user
     * types.
     */
    Filter nameFilter = new Filter() {

        @Override
        public String convertResultToString(Object item) {
            // Decides the text put into the field when a suggestion is picked.
            return ((CityData) item).getCityName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            if (constraint != null) {
                ArrayList<CityData> suggestions = new ArrayList<CityData>();
                for (CityData city : itemsAll) {

                    // Prefix match with both sides lowercased: typing "sp" matches "Springfield"
                    // but not "West Springs".
                    if (city.getCityName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(city);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }


        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CityData> filterList = (ArrayList<CityData>) results.values;
            // When nothing matches, the count is 0 and the rows from the last successful pass stay
            // on screen.
            if (results != null && results.count > 0) {
                // clear and add change the list given to super, which is the same object as items,
                // so getView sees the new rows.
                clear();
                for (CityData city : filterList) {
                    add(city);
                }
                notifyDataSetChanged();
            }
        }
    };
}
