/*
 * Shows patient requests (PatReqModel) in a RecyclerView. Each row gets the patient's photo, name,
 * converted created date, age, mobile and address, plus a status area chosen from the request
 * status text. Pending rows show yes and no buttons, and taps on them pass the row position to the
 * ClickListener and Click callbacks that the two setters install. An owner must call those setters
 * for the buttons to act. Accepted and Rejected rows hide the buttons and show the status label in
 * green or red.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.PatientRequests;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.PatReqModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.util.List;

public class PatientRequestAdapter extends RecyclerView.Adapter<PatientRequestAdapter.ViewHolder> {


    List<PatReqModel> patientRequests;
    Activity activity;
    ImageLoader img;


    public PatientRequestAdapter(Activity activity,List<PatReqModel> patientRequests) {
        this.activity = activity;
        this.patientRequests = patientRequests;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        // The int parameter is the view type that RecyclerView passes, not a position, and it is
        // unused because every row uses one layout. Inflating with a null root means the layout's
        // root layout parameters are not resolved against parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_req_list, null);

        return new ViewHolder(v);
    }

    ClickListener clickListener;
    /**
     * Assigning a PatientRequests to a ClickListener field compiles only if PatientRequests
     * implements ClickListener; setRejectClickListener needs it to implement Click in the same way.
     */
    public void setClickListener(PatientRequests itemClickListener) {

        this.clickListener = itemClickListener;

    }

    Click click;
    public void setRejectClickListener(PatientRequests click)
    {

        this.click = click;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PatReqModel cm = patientRequests.get(position);

        // Concatenating a null image name gives text ending in /file/null. The contains("null")
        // test below catches that and shows the placeholder instead.
        String ImgUrl = "https://images.example/app/file/" + cm.getImg_url();

        holder.patientName.setText(cm.getPatient());
        String dateS= DateConverter.dateConvert(cm.getCreatedDate());
        holder.date.setText(dateS);
        holder.age.setText("Age: "+cm.getPat_age());
        holder.mobile.setText("Mobile: "+cm.getMobileNumber());
        holder.address.setText("Address: "+cm.getAddress());
        String reqStatus=cm.getProviderRequestStatusName();
        // The status is matched by substring in this order, so any status containing Pending
        // counts as pending even if it contains another of the words. Only Pending rows keep the
        // yes and no buttons.
        if(reqStatus.contains("Pending")){
            holder.yes.setVisibility(View.VISIBLE);
            holder.no.setVisibility(View.VISIBLE);
            holder.reqstatus.setVisibility(View.GONE);
        }else if(reqStatus.contains("Accepted")){
            holder.yes.setVisibility(View.GONE);
            holder.no.setVisibility(View.GONE);
            holder.reqstatus.setBackgroundColor(Color.GREEN);
            holder.reqstatus.setVisibility(View.VISIBLE);
        }else if(reqStatus.contains("Rejected")){
            holder.yes.setVisibility(View.GONE);
            holder.no.setVisibility(View.GONE);
            holder.reqstatus.setVisibility(View.VISIBLE);
            holder.reqstatus.setBackgroundColor(Color.RED);
        }
        // The label always carries the raw status text. It is hidden on Pending rows, so the text
        // only shows for Accepted and Rejected.
        holder.reqstatus.setText(cm.getProviderRequestStatusName());

        // A new ImageLoader is created on each bind. Any exception it throws is caught and
        // ignored.
        try {
            if (ImgUrl.contains("null")) {
                holder.patientImage.setImageResource(R.mipmap.sender_pic);
            } else {
                img = new ImageLoader(activity);
                img.DisplayImage(ImgUrl, holder.patientImage);
            }
        } catch (Exception e) {
        }
        holder.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound. Nothing is called if no
                // listener was set.
                if (clickListener != null) clickListener.ItemClicked(view,position);

            }
        });
        holder.no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click != null) click.ItemClick(view,position);

            }
        });

    }


    @Override
    public int getItemCount() {

        // A null list counts as zero rows instead of throwing.
        if (patientRequests!= null)
            return patientRequests.size();
        else
            return 0;
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView patientName,age, date,mobile,address,reqstatus;
        ImageView  patientImage,no, yes;


        ViewHolder(View v1) {
            super(v1);
            patientName = v1.findViewById(R.id.patient_name);
            age = v1.findViewById(R.id.age);
            date = v1.findViewById(R.id.date);
            mobile= v1.findViewById(R.id.mobile);
            address=v1.findViewById(R.id.address);
            reqstatus=v1.findViewById(R.id.reqstatus);
            no = v1.findViewById(R.id.no);
            yes = v1.findViewById(R.id.yes);
            patientImage = (ImageView) v1.findViewById(R.id.profile);

        }

    }

    /**
     * Receives taps on the yes button together with the bound row position.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);

    }

    /**
     * Receives taps on the no button and is installed through setRejectClickListener.
     */
    public interface Click
    {
        void  ItemClick(View view,int position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

}
