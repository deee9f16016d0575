/*
 * Shows one row per coupon, with its code and a horizontal list of that coupon's images. The
 * constructor takes both lists. couponsList sets the row count, and hospitalCouponsImagesList is
 * scanned again on every bind to pick the images whose coupon code matches the row's. Each bind
 * then gives the row's nested RecyclerView a fresh HospitalCouponImagesAdapter built from that
 * filtered list.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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

public class HospitalCouponsAdapter extends RecyclerView.Adapter<HospitalCouponsAdapter.ViewHolder> {
    private Activity activity;
    private List<NearByHospitalsBabyStoresModel> couponsList;
    LinearLayoutManager lln;
    List<NearByHospitalsBabyStoresModel> hospitalCouponsImagesList;
    ImageLoader img;
    HospitalCouponImagesAdapter hospitalCouponImagesAdapter;
    String img_url;

    /**
     * The adapter stores the two lists it is given rather than copies, so later changes to them
     * show up on the next bind.
     */
    public HospitalCouponsAdapter(Activity activity, List<NearByHospitalsBabyStoresModel> couponsList,List<NearByHospitalsBabyStoresModel> hospitalCouponsImagesList) {
        this.activity = activity;
        this.couponsList = couponsList;
        this.hospitalCouponsImagesList=hospitalCouponsImagesList;
    }

    Context context;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout_width/height
        // attributes are applied as RecyclerView layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_coupons_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        NearByHospitalsBabyStoresModel hosBabyStoresModel = couponsList.get(position);
        viewHolder.couponCode.setText(hosBabyStoresModel.getHospitalCouponCode());
        Log.d("HosCoupAdapter","hosBabyStoresModel.getHospitalCouponCode(): "+hosBabyStoresModel.getHospitalCouponCode());
        // Collect the images that belong to this coupon code
        List<NearByHospitalsBabyStoresModel> hospitalCouponsImagesNewList=new ArrayList<>();
        // This is a linear scan of every image on each bind. For example, images coded A, B, A
        // bound to a coupon coded A give a two-image list. TextUtils.equals counts two nulls as
        // equal, so a coupon with a null code matches images whose code is null.
        for (NearByHospitalsBabyStoresModel model : hospitalCouponsImagesList) {
            String compareByCouponCode = model.getHospitalCouponCode();
            if(TextUtils.equals(compareByCouponCode, hosBabyStoresModel.getHospitalCouponCode())){
                Log.d("HosCoupAdapter","CompareByCouponCode: getHospitalCouponCode "+model.getHospitalCouponCode());
                Log.d("HosCoupAdapter","CompareByCouponCode: getHospitalCouponImage "+model.getHospitalCouponImage());
                hospitalCouponsImagesNewList.add(model);
            }
        }
        lln = new LinearLayoutManager(context);
        // reverseLayout is true, so the first matching image is laid out at the end of the
        // horizontal strip instead of the start.
        viewHolder.couponImageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        // A new inner adapter replaces the row's previous one on every bind. The field keeps only
        // the one created last.
        hospitalCouponImagesAdapter = new HospitalCouponImagesAdapter(activity, hospitalCouponsImagesNewList);
        viewHolder.couponImageRecyclerView.setAdapter(hospitalCouponImagesAdapter);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView couponCode;
        RecyclerView couponImageRecyclerView;

        ViewHolder(View itemView) {
            super(itemView);
            couponCode = (TextView) itemView.findViewById(R.id.coupon_code);
            couponImageRecyclerView = (RecyclerView) itemView.findViewById(R.id.coupon_image_recycler_view);
        }


        public void bind(final NearByHospitalsBabyStoresModel coupons) throws ParseException {

        }
    }

    public NearByHospitalsBabyStoresModel getItem(int position) {
        return couponsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the item moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        // onCreateViewHolder ignores viewType and inflates the same layout each time.
        return position;
    }


    @Override
    public int getItemCount() {
        // The row count comes from couponsList alone. Images whose code matches no coupon are
        // never shown.
        return couponsList.size();
    }

}
