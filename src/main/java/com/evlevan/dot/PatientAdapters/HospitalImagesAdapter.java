/*
 * Shows hospital pictures, one ImageView per list entry. onBindViewHolder builds a URL by adding
 * the entry's image name to a fixed base path, and Glide loads that URL into the row. The img_url
 * field is overwritten on each bind.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;

public class HospitalImagesAdapter extends RecyclerView.Adapter<HospitalImagesAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<NearByHospitalsBabyStoresModel> hospitalImagesList;

 ImageLoader img;
    public HospitalImagesAdapter(Activity activity, ArrayList<NearByHospitalsBabyStoresModel> hospitalImagesList) {
        this.activity = activity;
        this.hospitalImagesList = hospitalImagesList;
    }
    String img_url;
    Context context;
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so its root layout_ attributes are not turned
        // into layout params. The LayoutManager gives the view its default params when the view is
        // added.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_images_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,final int position) {

        // The name is appended with no separator, so it must be a path relative to the base. For
        // example, a name "a.jpg" gives the base followed by "a.jpg".
        img_url = "https://media.example/dot/file/" + hospitalImagesList.get(position).getHospitalImage();
        // Glide loads asynchronously, tied to the item view's context. A later load into the same
        // ImageView replaces the pending one when the row is rebound.
        Glide.with(viewHolder.itemView.getContext()).load(img_url).into(viewHolder.hospitalImage);
        Log.d("TAG","Hospital Images img_url: "+ img_url);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView hospitalImage;
        ViewHolder(View itemView) {
            super(itemView);
            hospitalImage = (ImageView) itemView.findViewById(R.id.hospital_image);
        }


        public void bind(final NearByHospitalsBabyStoresModel dashBordAdaperModel) throws ParseException {

        }
    }

    public NearByHospitalsBabyStoresModel getItem(int position) {
        return hospitalImagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is a separate view type, so holders are not shared between positions.
        return position;
    }


    @Override
    public int getItemCount() {
        return hospitalImagesList.size();
    }

}
