/*
 * Lists missed calls with patient name, id, call count, formatted date and time, an icon for video
 * or voice, and a patient photo loaded with Glide. Each row has two tap targets: call info goes to
 * ClickListener.ItemClicked and the make-call view goes to Click.ItemClick, each with the row
 * position. The two listeners are set through separate setters, and a tap on either target does
 * nothing while its listener is null.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Doctor.DrMissedVideoCalls;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.util.List;

public class DrVideoMissedCallAdapter extends RecyclerView.Adapter<DrVideoMissedCallAdapter.ViewHolder> {
    Activity activity;
    List<IdNameModel> videocallList;
    ImageLoader img;

    ClickListener clickListener;
    /**
     * Receives taps on the make-call view, kept apart from clickListener so the screen can tell
     * the two actions apart.
     */
    Click click;

    public DrVideoMissedCallAdapter(Activity activity, List<IdNameModel> videocallList) {

        this.activity = activity;
        this.videocallList = videocallList;
    }

    //this method is bulding a new View when ever it is needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drvideomissedcallslist_item, null);
        return new ViewHolder(view);
    }

    /**
     * The DrMissedVideoCalls screen is stored as the ClickListener that receives call-info taps.
     */
    public void setClickListener(DrMissedVideoCalls drMissedVideoCalls) {
        clickListener = drMissedVideoCalls;
    }


    /**
     * Registers the same screen type as the Click that receives make-call taps.
     */
    public void setCallClickListener(DrMissedVideoCalls drMissedVideoCalls) {
        click = drMissedVideoCalls;
    }

    //this method binds viewHolder to corresponding Data passed
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        IdNameModel videoCall = videocallList.get(position);
        holder.patient_name.setText(videoCall.getName());
        holder.tele_medicineId.setText(videoCall.getId());
        holder.calls_count.setText(videoCall.getCallsCount());
        String date_Time = split(videoCall.getDateTime());
        holder.date_time.setText(date_Time);

        // Only the exact string "video" gets the video icon; every other call type shows the
        // voice-call icon.
        if (videoCall.getCallType().equals("video")) {
            holder.call_type.setImageResource(R.mipmap.video);
        } else {
            holder.call_type.setImageResource(R.mipmap.voice_call);
        }

        // A null file name becomes the text "null" in the URL, which sends the row to the
        // placeholder image below.
        String pimage = "https://dot.example/dot/file/" + videoCall.getNewFileName();
        try {
            if (!(pimage.contains("null"))) {
                img = new ImageLoader(activity);
                // Glide loads the photo into this row's image view.
                Glide.with(activity).load(pimage).into(holder.patientImage);
            } else {
                holder.patientImage.setImageResource(R.mipmap.sender_pic);
            }
        } catch (Exception e) {

        }

        holder.call_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.ItemClicked(view, position);
                }
            }
        });
        // Both listeners use the position captured at bind time.
        holder.make_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click != null) {
                    click.ItemClick(view, position);
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        if (videocallList != null)
            return videocallList.size();
        else
            return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Uses the same "date time" rule as the video-call list: the time must contain a colon, the
     * seconds are dropped, and the date part is formatted by DateConverter.dateConvert.
     */
    public String split(String updatedate) {
        String datetime[] = updatedate.split(" ");
        String date = datetime[0];
        String time[] = datetime[1].split(":");
        String hr = time[0];
        String min = time[1];
        String date1 = DateConverter.dateConvert(date);
        updatedate = date1 + " " + hr + ":" + min;
        return updatedate;
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    /**
     * Kept as a separate interface so the make-call action has its own callback.
     */
    public interface Click {
        void ItemClick(View view, int position);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only fills them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView patient_name;
        TextView tele_medicineId;
        ImageView patientImage;
        TextView date_time, call_info, calls_count,make_call;
        RelativeLayout relativeLayout;
        ImageView call_type;

        ViewHolder(View view) {
            super(view);
            patient_name = (TextView) view.findViewById(R.id.patient_name);
            tele_medicineId = (TextView) view.findViewById(R.id.telemedecineId);
            patientImage = (ImageView) view.findViewById(R.id.patientImage);
            date_time = (TextView) view.findViewById(R.id.date_time);
            calls_count = (TextView) view.findViewById(R.id.calls_count);
            make_call = (TextView) view.findViewById(R.id.make_call);
            call_info = (TextView) view.findViewById(R.id.call_info);
            call_type = (ImageView) view.findViewById(R.id.call_type);
        }

    }
}
