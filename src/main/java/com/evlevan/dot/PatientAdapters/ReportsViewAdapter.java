/*
 * Shows a list of GridItemModel entries as image rows in a RecyclerView and passes taps to an
 * ItemListener along with the tapped position. The listener's type picks the row layout. MyGynec
 * and DrProfile listeners get an image-only row, and any other listener gets a row that also has a
 * title and a date. That choice lives in the shared showDetails flag, which onCreateViewHolder
 * sets before building the ViewHolder, so both the holder's constructor and setData can read it.
 * Glide loads each image from the item's image string, parsed as a Uri.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Doctor.DrProfile;
import com.evlevan.dot.Patient.MyGynec;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;

import java.util.ArrayList;

public class ReportsViewAdapter extends RecyclerView.Adapter<ReportsViewAdapter.ViewHolder> {
    Context mContext;
    ArrayList<GridItemModel> mValues;
    protected ItemListener mListener;
    /**
     * Set to true in onCreateViewHolder for any listener other than MyGynec or DrProfile, and
     * never set back to false.
     */
    Boolean showDetails=false;
    public ReportsViewAdapter(Context context, ArrayList<GridItemModel> values, ItemListener itemListener){
        mValues=values;
        mContext=context;
        mListener=itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (mListener instanceof MyGynec || mListener instanceof DrProfile) {
            v = LayoutInflater.from(mContext).inflate(R.layout.doc_recyclerview_images, parent, false);

        }
        else {
            // This must be set before the ViewHolder below is constructed, because its constructor
            // looks up the text views only when this flag is true.
            showDetails=true;
            v = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_item, parent, false);

        }
        ViewHolder viewHolder=new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.setData(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textView,date_txt;
        public ImageView imageView;
        public RelativeLayout relativeLayout;
        GridItemModel item;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Text views are found only in detail rows. In image-only rows, textView and date_txt
            // stay null, so setData must not touch them there.
            if (showDetails) {

                textView = (TextView) itemView.findViewById(R.id.textView);
                date_txt = (TextView) itemView.findViewById(R.id.date_txt);
            }
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        }


        public void setData(GridItemModel item) {
            this.item = item;
            if (showDetails) {
                // A null title is shown as empty text, which also clears any title left over in a
                // recycled row.
                if (item.getTitle() != null) {
                    textView.setText(item.getTitle());
                } else {
                    textView.setText("");

                }
                date_txt.setText(item.getDate());
            }

            Glide.with(mContext)
                    .asBitmap()
                    .load(Uri.parse(item.getImage()))
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no
            // current adapter position, for example just after the row's item is removed.
            if (mListener!=null)
                mListener.onItemClick(v,getAdapterPosition());
        }
    }
    public interface ItemListener {
        public void onItemClick(View v,int pos);
    }
}
