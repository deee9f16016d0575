/*
 * Shows a row of coupon images. Each image is loaded with Glide from the backend file path built
 * from the item's coupon image name. Tapping an image asks the host activity to download it, so
 * the host passed in must be a DisplayBabyStoreInformation, or the cast in the click handler
 * throws.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Patient.DisplayBabyStoreInformation;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;

import java.text.ParseException;
import java.util.List;

public class BabyStoresCouponImagesAdapter  extends RecyclerView.Adapter<BabyStoresCouponImagesAdapter.ViewHolder>{
    Context context;
    /**
     * Used only for the cast in the click handler, so it must be a DisplayBabyStoreInformation.
     */
    private Activity activity;
    private List<NearByHospitalsBabyStoresModel> couponsList;
    /**
     * Shared by every bind and overwritten on each one, so it holds only the URL of the last bound
     * row.
     */
    String img_url;
    String selectedImageUrl ;

    public BabyStoresCouponImagesAdapter(Activity activity , List<NearByHospitalsBabyStoresModel> couponsList)
    {
        this.activity = activity;
        this.couponsList = couponsList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_stores_coupon_images_list_item,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        img_url = "https://backend.example/app/file/" + couponsList.get(position).getHospitalCouponImage();
        // When the context field is null, the image is loaded through the row view's own context.
        Glide.with(context != null ? context : holder.itemView.getContext()).load(img_url).into(holder.couponImage);
        holder.couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is rebuilt from the position captured at bind time, so it points to the
                // same image that row shows.
                selectedImageUrl = "https://backend.example/app/file/" + couponsList.get(position).getHospitalCouponImage();
                ((DisplayBabyStoreInformation)activity).downloadImage(selectedImageUrl);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are reused only for the same position.
        return position;
    }
    @Override
    public int getItemCount() {
        return couponsList.size();
    }

    public NearByHospitalsBabyStoresModel getItem(int position) { return couponsList.get(position); }
    public  class ViewHolder extends  RecyclerView.ViewHolder{
        ImageView couponImage;
        ViewHolder(View view)
        {
            super(view);

            couponImage = view.findViewById(R.id.coupon_image);
        }


        public void bind(NearByHospitalsBabyStoresModel position) throws ParseException {

        }




    }
}
