/*
 * Lists patient records (EmrModel) in a RecyclerView that several screens share, searchable by
 * name through getFilter. mArrayList holds the full list and mFilteredList the one shown. Both
 * start as the same list, and the filter swaps in either a new list or the full one. The context
 * taken from the inflated rows decides the behaviour: under SearchPatient a tap opens the profile
 * of an Active patient and otherwise shows an upgrade dialog, under PatientsMessages a tap toggles
 * the record's selection colour, and under PatientsList the image URL changes and a tap opens
 * SuperUserPatProfile.
 */
package com.evlevan.dot.doctoradapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DrSwitchToPro;
import com.evlevan.dot.Doctor.PatientsMessages;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.superUser.PatientsList;
import com.evlevan.dot.superUser.SuperUserPatProfile;

import java.util.ArrayList;

public class SearchPatientAdapter extends RecyclerView.Adapter<SearchPatientAdapter.ViewHolder> implements Filterable {

    /**
     * Null until onCreateViewHolder sets it from the inflated view. Every later type check,
     * preference read and activity launch goes through it.
     */
    Context mContext;
    private ArrayList<EmrModel> mArrayList;
    private ArrayList<EmrModel> mFilteredList;
    ImageLoader img;
    /**
     * Holds the user type read from LoginPref on each bind and passed to getPatientProfile. It is
     * null when the USER_TYPE key is absent.
     */
    String provider_support;
    String statusvalue;
    public SearchPatientAdapter(ArrayList<EmrModel>arrayList) {
        mArrayList = arrayList;
        // mFilteredList starts as the same list object as mArrayList, not a copy, so until a
        // filter runs both show the same rows.
        mFilteredList = arrayList;
    }

    @Override
    public SearchPatientAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with false lets the row's layout parameters resolve against the
        // RecyclerView without attaching the row to it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_patientlistitem, viewGroup, false);
        mContext=view.getContext();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.patient_name.setText(mFilteredList.get(i).getName());
        String status=mFilteredList.get(i).getStatus();
        // Preferences are read on every bind. The shared field keeps the last value read, and that
        // is what a later tap passes on.
        SharedPreferences sharedPreferences= mContext.getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        provider_support=sharedPreferences.getString("USER_TYPE",null);
        Log.d("providr","is "+provider_support);
        // Only Active patients show their mobile number. equals is called on status, so status
        // must be non-null.
        if(status.equals("Active")){
            viewHolder.patient_mobile.setVisibility(View.VISIBLE);
            viewHolder.patient_mobile.setText(mFilteredList.get(i).getPatMobile());
        }else{
            viewHolder.patient_mobile.setVisibility(View.GONE);
        }
        // For a null file name the concatenation ends in null, so the placeholder is shown.
        // PatientsList rows build the URL without the /file/ segment.
        String ImgUrl = "https://images.example/app/file/" + mFilteredList.get(i).getNewFileName();
        if(mContext instanceof PatientsList) {
            ImgUrl = "https://images.example/app" + mFilteredList.get(i).getNewFileName();
        }
        try {
            if (ImgUrl.contains("null")) {
                viewHolder.patientImage.setImageResource(R.mipmap.sender_pic);
            } else {
                img = new ImageLoader(mContext);
                img.DisplayImage(ImgUrl, viewHolder.patientImage);
            }
        } catch (Exception e) {
        }

          if(mContext instanceof PatientsMessages){
              // The colour comes from the record's selected flag, so a recycled row redraws with
              // that record's state.
              viewHolder.itemView.setBackgroundColor(mFilteredList.get(i).isSelected() ? Color.LTGRAY : Color.WHITE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values are read at tap time from mFilteredList, using the index i captured
                // at bind.
                final String id=mFilteredList.get(i).getId();
                final String opId=mFilteredList.get(i).getPatientOPID();
                statusvalue=mFilteredList.get(i).getStatus();
                Log.d("statue","code "+statusvalue);
                if(mContext instanceof SearchPatient){
                    // Patients who are not Active get the upgrade dialog instead of their profile.
                    if(statusvalue.equals("Active")){
                        Log.d("supportpro","is "+provider_support);
                        ((SearchPatient)mContext).getPatientProfile(id,opId,provider_support);
                    }else{
                       showAlert();
                    }
                } else if(mContext instanceof PatientsMessages){
                    // The flag is toggled on the model and the colour on the clicked view. This
                    // keeps the row and its later rebinds in step.
                    mFilteredList.get(i).setSelected(!mFilteredList.get(i).isSelected());
                    view.setBackgroundColor(mFilteredList.get(i).isSelected() ? Color.LTGRAY : Color.WHITE);
                }else if(mContext instanceof PatientsList){
                    mContext.startActivity(new Intent(mContext, SuperUserPatProfile.class).putExtra("patientId",id));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query restores the full list. Otherwise matching is a case-insensitive
                // substring test on the name: "an" matches "Anand" and "Sanjay" but not "Ravi".
                // count is not set because publishResults reads only values.
                String charString = charSequence.toString();
                ArrayList<EmrModel> resultList;

                if (charString.isEmpty()) {

                    resultList = mArrayList;

                } else {

                    ArrayList<EmrModel> filteredList = new ArrayList<>();

                    for (EmrModel patient : mArrayList) {

                        if (patient.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(patient);
                        }

                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws all rows. Filtering never changes mArrayList
                // itself.
                mFilteredList = (ArrayList<EmrModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_api_level,patient_name,patient_mobile;
        ImageView patientImage;
        public ViewHolder(View view) {
            super(view);
            patientImage = (ImageView) view.findViewById(R.id.patientImage);
            patient_name = (TextView) view.findViewById(R.id.pat_name);
            patient_mobile = (TextView) view.findViewById(R.id.pat_mobile);
            tv_api_level = (TextView) view.findViewById(R.id.tv_api_level);
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Builds a dialog that back presses and outside taps cannot dismiss. Its only button opens
     * DrSwitchToPro through mContext.
     */
    public void showAlert(){
        AlertDialog.Builder trial=new AlertDialog.Builder(mContext,R.style.MyAlertDialogStyleRegistration);
        trial.setCancelable(false);
        trial.setMessage("Your patients list is increasing, Please upgrade to Pro Version to get in touch with all your patients.");
        trial.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                mContext.startActivity(new Intent(mContext, DrSwitchToPro.class));
            }
        });
        AlertDialog confirm = trial.create();
        confirm.show();

    }
}
