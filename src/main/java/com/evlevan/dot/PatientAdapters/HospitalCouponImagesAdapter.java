/*
 * Shows hospital coupon images in a RecyclerView and hands a tapped coupon's image URL to the
 * hosting DisplayHospitalnformation activity for download. Each row's image is loaded with Glide
 * from the server file path plus the coupon's image name, and the same URL is built again at tap
 * time, so the activity passed in must be that screen or the cast fails.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Patient.DisplayHospitalnformation;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;

import java.text.ParseException;
import java.util.List;

public class HospitalCouponImagesAdapter extends RecyclerView.Adapter<HospitalCouponImagesAdapter.ViewHolder> {

    private Activity activity;
    private List<NearByHospitalsBabyStoresModel> couponsList;
    String img_url,selectedImageUrl;
    Context context;

    public HospitalCouponImagesAdapter(Activity activity, List<NearByHospitalsBabyStoresModel> objects) {
        this.activity = activity;
        this.couponsList = objects;
        this.context = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the item layout's root layout params are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_coupon_images_list_item, null);

        ViewHolder rcv = new ViewHolder(itemLayoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final NearByHospitalsBabyStoresModel coupon = couponsList.get(position);



        // img_url is one shared field overwritten on every bind, so it holds only the last bound
        // row's URL.
        img_url = "https://app.example/dot/file/"+coupon.getHospitalCouponImage();

        Glide.with(context).load(img_url).into(holder.couponImage);

        holder.couponImage.setTag(coupon);
        holder.couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the list at click time, since img_url may belong to another row by
                // then.
                selectedImageUrl = "https://app.example/dot/file/"+couponsList.get(position).getHospitalCouponImage();
                ((DisplayHospitalnformation)activity).downloadImage(selectedImageUrl);

            }
        });

    }

    /**
     * View Holder class
     */

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView couponImage;


        ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            couponImage = (ImageView) itemLayoutView.findViewById(R.id.coupon_image);



        }

        public void bind(NearByHospitalsBabyStoresModel appoimtmentModel) throws ParseException {

        }
    }

    public NearByHospitalsBabyStoresModel getItem(int i) {
        return couponsList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getItemCount() {
        return couponsList.size();
    }


    /**
     * Every position is its own view type, so RecyclerView never gives a holder from one position
     * to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }




}
