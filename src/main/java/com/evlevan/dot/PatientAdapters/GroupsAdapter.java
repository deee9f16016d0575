/*
 * Lists institution groups in a RecyclerView, one name per row, and opens the group's member
 * screen on tap. A tap writes the group id, name and patient id to static fields of
 * PatElectronicMedicalRecords and to the "GroupPref" preferences, and passes them as intent extras
 * to CompanionMemActivity. The filter swaps the shown list for one built from allMembers, matching
 * the typed text case-insensitively against each member's first name, not the group name shown.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.MyViewHolder> implements Filterable {
    Context context;
    int completed;

    ImageLoader img;
    String img_url;
    private ArrayList<CompanionNamesModel> arraylist;
    private List<CompanionNamesModel> animalNamesList = null;

    /**
     * The list currently shown; the filter replaces it with its result.
     */
    private ArrayList<CompanionNamesModel> mArrayList;
    /**
     * Starts as the same list object as mArrayList; filtering never changes it, so an empty query
     * restores the full list.
     */
    private ArrayList<CompanionNamesModel> allMembers;


    public GroupsAdapter(Context context, ArrayList<CompanionNamesModel> arrayList) {
        this.context = context;
        this.mArrayList = arrayList;
        this.allMembers = arrayList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        Log.d("test", "coming inside if grid view featured recipes adapter : ");
        // Inflated against the parent with attachToRoot false, so the row takes layout params from
        // the RecyclerView without being added to it here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.institutionalgroup_list_item, parent, false);
        MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A null group name shows "No Name" instead of an empty row.
        if (mArrayList.get(position).getGroupName() != null) {
            holder.txt_name.setText(mArrayList.get(position).getGroupName());
        } else {
            holder.txt_name.setText("No Name");
        }

        holder.layout_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static fields let other code read the chosen group after this adapter is gone;
                // they are overwritten on each tap.
                PatElectronicMedicalRecords.selectedGroupId = mArrayList.get(position).getGroupId();
                PatElectronicMedicalRecords.patientIDs = mArrayList.get(position).getPatientId();
                PatElectronicMedicalRecords.groupNames = mArrayList.get(position).getGroupName();
                Log.d("test", "coming inside if grid view featured recipes adapter : " + PatElectronicMedicalRecords.ComapanionNames + PatElectronicMedicalRecords.patientIDs);

                // The same three values go to preferences and to the intent extras, so the next
                // screen can read either source.
                SharedPreferences dotPref = context.getSharedPreferences("GroupPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor pref = dotPref.edit();
                pref.putString("GroupId", mArrayList.get(position).getGroupId());
                pref.putString("GroupName", mArrayList.get(position).getGroupName());
                pref.putString("PatientId", mArrayList.get(position).getPatientId());
                pref.commit();

                context.startActivity(new Intent(context, CompanionMemActivity.class).putExtra("GroupId", mArrayList.get(position).getGroupId())
                        .putExtra("GroupName", mArrayList.get(position).getGroupName())
                        .putExtra("PatientId", mArrayList.get(position).getPatientId()));

            }
        });


    }

    @Override
    public int getItemCount() {
        Log.d("test", "size in image adapter offline is in get item count is  " + mArrayList.size());
        return mArrayList.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns allMembers itself, not a copy.
                String charString = charSequence.toString();
                ArrayList<CompanionNamesModel> result;
                if (charString.isEmpty()) {
                    result = allMembers;
                } else {
                    ArrayList<CompanionNamesModel> filteredList = new ArrayList<>();
                    for (CompanionNamesModel member : allMembers) {

                        // Members with a null first name never match a non-empty query. Both sides
                        // are lowercased, so the query "an" matches "Anna" and "Joan".
                        if (member.getFirstName() != null) {
                            Log.d("filter", "is " + member.getFirstName());

                            if (member.getFirstName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(member);
                            }
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering puts an ArrayList in values in both
                // branches.
                mArrayList = (ArrayList<CompanionNamesModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Loads img_url into the given view with a new ImageLoader on each call; any failure is only
     * logged.
     */
    public void displayProfileImage(ImageView imageView) {

        Log.d("TAG", "img_url: " + img_url);

        /**
         * To load image to the UI from the url
         */
        try {
            img = new ImageLoader(context);
            Log.d("TAGa", "img_url: " + img);
            img.DisplayImage(img_url, imageView);
        } catch (Exception e) {
            Log.e("TAG", "displayProfileImage failed", e);
        }

    }



    /**
     * Holds the row's name text, profile image and clickable container; binding uses only the name
     * and the container.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView imageView;
        LinearLayout layout_group;
        /**
         * Constructor for ViewHolder Class to find by views By Id
         * initilize the view in layout
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            // bind views by ID
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            imageView = (ImageView) itemView.findViewById(R.id.image_profile);
            layout_group = (LinearLayout) itemView.findViewById(R.id.grouplay);



        }
    }
}
