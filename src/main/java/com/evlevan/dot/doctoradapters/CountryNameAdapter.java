/*
 * Backs a dropdown of countries whose names start with the typed text, ignoring case. The
 * constructor snapshots the full list into itemsAll, and each filter pass builds a new suggestions
 * list from that snapshot. Publishing replaces the adapter's rows, which are the same list as
 * items, so getView reads the filtered countries by position. When nothing matches, the previous
 * rows are kept.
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
import com.evlevan.dot.doctormodels.CountryModelClass;

import java.util.ArrayList;
import java.util.List;

public class CountryNameAdapter extends ArrayAdapter<CountryModelClass> {
    private int viewResourceId;
    private ArrayList<CountryModelClass> items;
    private ArrayList<CountryModelClass> itemsAll;
    private ArrayList<CountryModelClass> suggestions;
    public Activity activity;

    public CountryNameAdapter(Activity context, int viewResourceId, ArrayList<CountryModelClass> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Shallow copy made before any filtering, so clearing the shown rows never loses countries
        // from the search.
        this.itemsAll = (ArrayList<CountryModelClass>) items.clone();
        this.suggestions = new ArrayList<CountryModelClass>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always inflates patients_dropdown regardless of viewResourceId, and its lab_name
            // view shows the country name.
            v = vi.inflate(R.layout.patients_dropdown, null,false);
        }
        CountryModelClass country = items.get(position);
        if (country != null) {
            TextView nameView = (TextView) v.findViewById(R.id.lab_name);
            if (country != null) {
                nameView.setText(country.getCountryName());
            }
        }
        return v;
    }

    @Override
    public android.widget.Filter getFilter() {
        return nameFilter;
    }

    /**
     * A single filter is shared by all getFilter calls and runs as the user types.
     */
    Filter nameFilter = new Filter() {

        @Override
        public String convertResultToString(Object item) {
            // Text put into the input when a country is picked.
            return ((CountryModelClass) item).getCountryName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            if (constraint != null) {
                // Each pass assigns a fresh list to the field, so a list already handed to
                // publishResults is not changed by a later pass.
                suggestions = new ArrayList<CountryModelClass>();
                for (CountryModelClass country : itemsAll) {

                    // Case-insensitive prefix test: "ca" matches "Canada" but not "Jamaica".
                    if (country.getCountryName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(country);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives count 0, so nothing is published.
                return new FilterResults();
            }
        }


        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CountryModelClass> filterList = (ArrayList<CountryModelClass>) results.values;
            // A count of 0 means no match, and the rows from the last successful pass stay.
            if (results != null && results.count > 0) {
                // These calls change the list passed to super, which is items.
                clear();
                for (CountryModelClass country : filterList) {
                    add(country);
                }
                notifyDataSetChanged();
            }
        }
    };
}
