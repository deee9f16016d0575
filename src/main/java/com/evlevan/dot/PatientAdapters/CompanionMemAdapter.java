/*
 * Lists companion members in a RecyclerView with each name and profile picture, and narrows the
 * list by a typed search. The constructor stores one list under two fields: allMembers is what the
 * filter searches, and mArrayList is what the rows show, replaced by each published filter result.
 * Tapping a name records the member in static fields of PatElectronicMedicalRecords and opens that
 * screen. Tapping the picture hands the image view and patient id to the hosting
 * CompanionMemActivity for upload.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CompanionMemAdapter extends RecyclerView.Adapter<CompanionMemAdapter.MyViewHolder> implements Filterable  {


    private ArrayList<CompanionNamesModel> mArrayList;
    private ArrayList<CompanionNamesModel> allMembers;
    Context context;
    ImageLoader img;
    /**
     * Holds the URL of the last row bound with a file name; displayProfileImage reads it, so it
     * refers to whichever row was bound last.
     */
    String img_url;
    int completed;


    private List<CompanionNamesModel> animalNamesList = null;
    private ArrayList<CompanionNamesModel> arraylist;
    public CompanionMemAdapter(Context context, ArrayList<CompanionNamesModel> mArrayList) {
        this.context = context;
        // Both fields start as the same list; allMembers keeps the full set and mArrayList
        // holds what is shown.
        this.mArrayList = mArrayList;
        this.allMembers = mArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Log.d("test","coming inside if grid view featured recipes adapter : ");
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.companionmember_list_item, viewGroup, false);

        return new MyViewHolder(view1);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView imageView;
        public MyViewHolder(View itemView) {
            super(itemView);
            txt_name=(TextView)itemView.findViewById(R.id.txt_name);
            imageView=(ImageView)itemView.findViewById(R.id.image_profile);
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {

        // A missing first name shows "No Name" instead of leaving a recycled row's old text.
        if(mArrayList.get(position).getFirstName()!=null) {
        holder.txt_name.setText(mArrayList.get(position).getFirstName());
            Log.d("latest", "is "+ mArrayList.get(position).getFirstName()+mArrayList.get(position).getNewFileName());
        }
        else {
            holder.txt_name.setText("No Name");
        } if(mArrayList.get(position).getNewFileName()!=null) {
        img_url= "https://media.example/dot/file/"+mArrayList.get(position).getNewFileName();
            Log.d("latest", "is "+ img_url);
            Glide.with(context).load(img_url).into(holder.imageView);

        } else {
            // Clearing the view when there is no file name cancels any pending load and removes a
            // picture that a recycled row may still hold from another member.
            Glide.with(context).clear(holder.imageView);
        }


        // Both listeners read the position captured at bind time, so they act on the member that
        // was at that index when the row was bound.
        holder.txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  PatElectronicMedicalRecords.ComapanionNames = mArrayList.get(position).getFirstName();
                  PatElectronicMedicalRecords.patientIDs= mArrayList.get(position).getPatientId();
                Log.d("test","coming inside if grid view featured recipes adapter : "+PatElectronicMedicalRecords.ComapanionNames+PatElectronicMedicalRecords.patientIDs);
                // The member's first name and patient id go both into the static fields set above
                // and into the intent extras "Name" and "PatientId".
                context.startActivity(new Intent(context, PatElectronicMedicalRecords.class).putExtra("Name", mArrayList.get(position).getFirstName()).putExtra("PatientId", mArrayList.get(position).getPatientId()));

            }
        });
        // The cast requires the adapter's context to be a CompanionMemActivity; any other context
        // throws ClassCastException on tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CompanionMemActivity)context).uploadProfilePic(holder.imageView, mArrayList.get(position).getPatientId());
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("test","size in image adapter offline is in get item count is  " + mArrayList.size());
        return mArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                ArrayList<CompanionNamesModel> shown;

                // An empty query restores the full set by showing allMembers itself.
                if (charString.isEmpty()) {

                    shown = allMembers;
                } else {

                    ArrayList<CompanionNamesModel> filteredList = new ArrayList<>();

                    for (CompanionNamesModel member : allMembers) {


                        if(member.getFirstName()!=null) {
                            Log.d("filter", "is "+ member.getFirstName());

                            // This is a substring match that ignores case, so "an" keeps both
                            // "Anna" and "Joanne"; members without a first name never match.
                            if (member.getFirstName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(member);
                            }
                        }
                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result list becomes the shown list outright, and notifyDataSetChanged
                // redraws every row.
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
     * Loads img_url, the last URL set during binding, into the given view through ImageLoader; any
     * exception is caught and ignored.
     */
    public void displayProfileImage(ImageView profileImage) {
        Log.d("TAG", "img_url: "+img_url);
        try {
            img= new ImageLoader(context);
            Log.d("TAGa", "img_url: "+img);
            img.DisplayImage(img_url,profileImage);
        }
        catch (Exception e) {
        }

    }
}
