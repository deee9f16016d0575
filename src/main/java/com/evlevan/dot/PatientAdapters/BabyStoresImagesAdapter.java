/*
 * Shows one image per store entry in a RecyclerView. onCreateViewHolder inflates a row that holds
 * a single ImageView. onBindViewHolder joins the media base path with the entry's hospital image
 * file name and has Glide load that URL into the row. The list given to the constructor is read
 * directly for counts and binding, so later changes to it appear only after the caller notifies
 * the adapter.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;

import java.text.ParseException;
import java.util.ArrayList;

public class BabyStoresImagesAdapter extends RecyclerView.Adapter<BabyStoresImagesAdapter.ViewHolder> {


    private ArrayList<NearByHospitalsBabyStoresModel> nearByPatBabyStoresList;
    private Activity activity;

    String img_url;
    Context context;

    public BabyStoresImagesAdapter(Activity activity, ArrayList<NearByHospitalsBabyStoresModel> nearByPatBabyStoresList) {
        this.activity = activity;
        this.nearByPatBabyStoresList = nearByPatBabyStoresList;
    }



    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView babyStoreImage;
        ViewHolder(View itemView) {
            super(itemView);
            babyStoreImage = (ImageView)itemView.findViewById(R.id.baby_store_image);
        }

        public void bind(final NearByHospitalsBabyStoresModel user)
                throws ParseException {
        }
    }
    @Override
    public BabyStoresImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_store_images_list_item, null);
        return new BabyStoresImagesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BabyStoresImagesAdapter.ViewHolder holder, int position) {
        // img_url keeps the URL of the most recently bound row, not the URL for a particular
        // position.
        img_url= "https://media.example/dot/file/"+nearByPatBabyStoresList.get(position).getHospitalImage();

        // Glide is bound to the activity, so its loads follow that activity's lifecycle.
        Glide.with(activity).load(img_url).into(holder.babyStoreImage);
        Log.d("TAG", "BabyStore Images img_url: "+img_url);

    }


    public NearByHospitalsBabyStoresModel getItem(int position) {
        return nearByPatBabyStoresList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so a holder is reused
        // only for the same position.
        return position;
    }
    @Override
    public int getItemCount() {
        return nearByPatBabyStoresList.size();
    }
}
