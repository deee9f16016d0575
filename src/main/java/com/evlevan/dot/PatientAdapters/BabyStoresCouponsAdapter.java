/*
 * Lists coupon codes, and each row holds a nested horizontal list of the images for that code. For
 * each row, onBindViewHolder scans babystoresCouponsImagesList for entries whose coupon code
 * equals the row's code. It then gives the matches to a new BabyStoresCouponImagesAdapter attached
 * to that row's inner RecyclerView. Both lists come from the caller and are read on every bind.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BabyStoresCouponsAdapter extends RecyclerView.Adapter<BabyStoresCouponsAdapter.ViewHolder> {
    private Activity activity;
    private List<NearByHospitalsBabyStoresModel> couponsList;
    List<NearByHospitalsBabyStoresModel> babystoresCouponsImagesList;

    LinearLayoutManager lln;
    ImageLoader img;
    String img_url;
    Context context;

    BabyStoresCouponImagesAdapter babystoresCouponImagesAdapter;
    public BabyStoresCouponsAdapter(Activity activity, List<NearByHospitalsBabyStoresModel> couponsList, List<NearByHospitalsBabyStoresModel> babystoresCouponsImagesList) {
        this.activity = activity;
        this.couponsList = couponsList;
        this.babystoresCouponsImagesList = babystoresCouponsImagesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_stores_coupons_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,final int position) {
        NearByHospitalsBabyStoresModel hosBabyStoresModel = couponsList.get(position);
        holder.couponCode.setText(hosBabyStoresModel.getHospitalCouponCode());

        Log.d("HosCoupAdapter","hosBabyStoresModel.getBabystoreCouponCode(): " + hosBabyStoresModel.getHospitalCouponCode());
        // Collect the coupon images that belong to this coupon code
        List<NearByHospitalsBabyStoresModel> CompareByCouponCode = new ArrayList<>();
        // Example: with images (A, img1), (B, img2) and (A, img3), the row for A gets img1 and
        // img3. Objects.equals also matches two null codes. The scan is linear in the size of the
        // image list on every bind.
        for(NearByHospitalsBabyStoresModel at: babystoresCouponsImagesList){
            if(Objects.equals(at.getHospitalCouponCode(), hosBabyStoresModel.getHospitalCouponCode())) {
                Log.d("HosCoupAdapter","CompareByCouponCode: getBabyStoreCouponCode " + at.getHospitalCouponCode());
                Log.d("HosCoupAdapter","CompareByCouponCode: getBabyStoreCouponImage " + at.getHospitalCouponImage());
                CompareByCouponCode.add(at);
            }
        }
        lln = new LinearLayoutManager(context);
        // reverseLayout is true, so the first matching image sits at the end side of the row.
        holder.couponImageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        // A new inner adapter is built on each bind. The field keeps only the adapter of the last
        // bound row.
        babystoresCouponImagesAdapter = new BabyStoresCouponImagesAdapter(activity,CompareByCouponCode);
        holder.couponImageRecyclerView.setAdapter(babystoresCouponImagesAdapter);


    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }
    @Override
    public int getItemCount() {
        return couponsList.size();
    }

    public NearByHospitalsBabyStoresModel getItem(int position) { return couponsList.get(position); }
    public  class ViewHolder extends  RecyclerView.ViewHolder{
        TextView couponCode;
        RecyclerView couponImageRecyclerView;
        ViewHolder(View view)
        {
            super(view);

            couponCode = view.findViewById(R.id.coupon_code);
            couponImageRecyclerView = view.findViewById(R.id.coupon_image_recycler_view);
        }


        public void bind(NearByHospitalsBabyStoresModel position) throws ParseException {

        }




    }
}
