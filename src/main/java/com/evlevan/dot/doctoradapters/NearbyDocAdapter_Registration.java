/*
 * Backs a name autocomplete of doctor records (IdNameModel). getView fills a fixed row layout with
 * the photo, name, qualification, experience, address, zip code and register key, and nameFilter
 * narrows the rows by name prefix. The constructor keeps the passed list as the displayed items
 * and a shallow clone in itemsAll, so each filter pass searches the full set while publishResults
 * rewrites the displayed list through the base ArrayAdapter. The overridden clear() empties only
 * the suggestions field, so the filter calls super.clear() to reset the shown rows.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NearbyDocAdapter_Registration extends ArrayAdapter<IdNameModel> {
    private ArrayList<IdNameModel> items;
    private int viewResourceId;
    public Activity activity;
    Context context;
    Boolean enabled = false;
    ImageLoader img;
    private ArrayList<IdNameModel> itemsAll;
    private ArrayList<IdNameModel> suggestions;

    public NearbyDocAdapter_Registration(Context context, int viewResourceId, ArrayList<IdNameModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // clone() copies the list but not the IdNameModel objects in it. The copy stays whole when
        // publishResults clears and refills items, which is the same list ArrayAdapter displays.
        this.itemsAll = (ArrayList<IdNameModel>) items.clone();
        this.suggestions = new ArrayList<IdNameModel>();
        this.viewResourceId = viewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Activity activity = (Activity) context;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is fixed here, and the constructor's viewResourceId does not choose
            // it. A recycled convertView is reused as it is, so the text fields below are
            // rewritten on each call.
            v = vi.inflate(R.layout.nearby_doc_patient_registration, null, false);
        }
        // items is the list ArrayAdapter shows, so after a filter pass position indexes the
        // filtered rows, not the original order.
        IdNameModel people = items.get(position);
        if (people != null) {
            String qualf=people.getQualification();
            CircleImageView docImage=v.findViewById(R.id.doc_image);
            TextView name=v.findViewById(R.id.doc_name);
            TextView experience=v.findViewById(R.id.experience);
            TextView address=v.findViewById(R.id.address);
            TextView zipcode=v.findViewById(R.id.zipCode);
            TextView docregkey=v.findViewById(R.id.register_key);


            if(people.getNewFileName()!=null){
                String ImgUrl = "https://images.example/app"+people.getNewFileName();
                Log.d("img_url",ImgUrl);
                try {

                    // Concatenation turns a file name containing the text null into a URL
                    // containing it, and that case gets the bundled placeholder instead of a
                    // download. Any exception from ImageLoader is caught and ignored, which leaves
                    // the current image in place.
                    if (ImgUrl.contains("null")) {

                        docImage.setImageResource(R.mipmap.sender_pic);

                    } else {

                        img = new ImageLoader(activity);
                        img.DisplayImage(ImgUrl, docImage);
                    }

                } catch (Exception e) {


                }

            }
            // Name and qualification share one TextView on two lines. String concatenation prints
            // a null qualification as the word null.
            name.setText(people.getName()+"\n"+people.getQualification());
                // A null field is shown as empty text.
                if(people.getExperience()!=null){
                    experience.setText("Experience:"+people.getExperience()+" years");
                } else {
                    experience.setText("");
                }
            if(people.getAddress()!=null){
                address.setText("Address:"+people.getAddress());
            } else {
                address.setText("");
            }
            if(people.getZipcode()!=null){
                zipcode.setText(people.getZipcode());
            } else {
                zipcode.setText("");
            }
            // A null register key is printed as "Register Key: null" because of string
            // concatenation.
            docregkey.setText("Register Key: "+people.getRegesterKey());
        }

        return v;
    }


    @Override
    public Filter getFilter() {
        // Each call returns the same nameFilter instance.
        return nameFilter;
    }


    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // A chosen suggestion converts to the doctor's name alone, not the full row text.
            return ((IdNameModel) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive prefix test on the name. With constraint "ra", "Ravi"
            // and "RAJ" match but "Kiran" does not. The local list shadows the suggestions field.
            // A null constraint returns an empty FilterResults with count 0.
            if (constraint != null) {
                ArrayList<IdNameModel> suggestions = new ArrayList<IdNameModel>();
                for (IdNameModel people : itemsAll) {
                    if (people.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(people);
                    }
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
            ArrayList<IdNameModel> filterList = (ArrayList<IdNameModel>) results.values;
            // Only a non-empty result replaces the rows, so zero matches or a null constraint
            // leave the previous rows shown. super.clear() is used because this class's clear()
            // does not touch the displayed list.
            if (results != null && results.count > 0) {
                NearbyDocAdapter_Registration.super.clear();
                for (IdNameModel c : filterList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };


    @Override
    public void clear() {
        // Empties only the suggestions field, which the filter never fills, and then asks for a
        // redraw. The displayed items are left alone.
        if (suggestions != null) {
            suggestions.clear();
            notifyDataSetChanged();
        }
    }

}
