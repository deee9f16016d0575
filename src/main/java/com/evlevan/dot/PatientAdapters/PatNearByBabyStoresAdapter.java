/*
 * Shows nearby baby stores, one card per NearByHospitalsBabyStoresModel. Each bind sets the
 * facility name and then, for seven address and contact fields, either hides the matching view or
 * shows it with the value. A null list is treated as empty, so the view simply shows no rows.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;

import java.util.List;

public class PatNearByBabyStoresAdapter extends RecyclerView.Adapter<PatNearByBabyStoresAdapter.ViewHolder> {
    private Context mContext;
    List<NearByHospitalsBabyStoresModel> nearByBabyStoresList;

    public PatNearByBabyStoresAdapter(Context mContext, List<NearByHospitalsBabyStoresModel> nearByBabyStoresList) {
        this.mContext = mContext;
        this.nearByBabyStoresList = nearByBabyStoresList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.near_by_baby_stores_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NearByHospitalsBabyStoresModel nearByHospitalsBabyStoresModel = nearByBabyStoresList.get(position);
        // The store name is set without a "null" check, unlike the fields below.
        holder.babyStoreName.setText(nearByHospitalsBabyStoresModel.getFacilityName());
        // Uses contains, so any value holding the substring "null" anywhere is hidden, not only
        // the exact word. The else branch sets VISIBLE because a recycled holder may still have
        // this view GONE from a previous row.
        if (nearByHospitalsBabyStoresModel.getAddress1().contains("null")) {
            holder.address1.setVisibility(View.GONE);
        } else {
            holder.address1.setVisibility(View.VISIBLE);
            holder.address1.setText(nearByHospitalsBabyStoresModel.getAddress1());
        }
        // Same hide-or-show rule for the second address line. The same applies to city, state,
        // zip, email and phone below.
        if (nearByHospitalsBabyStoresModel.getAddress2().contains("null")) {
            holder.address2.setVisibility(View.GONE);
        } else {
            holder.address2.setVisibility(View.VISIBLE);
            holder.address2.setText(nearByHospitalsBabyStoresModel.getAddress2());
        }
        if (nearByHospitalsBabyStoresModel.getCityName().contains("null")) {
            holder.cityName.setVisibility(View.GONE);
        } else {
            holder.cityName.setVisibility(View.VISIBLE);
            holder.cityName.setText(nearByHospitalsBabyStoresModel.getCityName());
        }
        if (nearByHospitalsBabyStoresModel.getStateCode().contains("null")) {
            holder.stateCode.setVisibility(View.GONE);
        } else {
            holder.stateCode.setVisibility(View.VISIBLE);
            holder.stateCode.setText(nearByHospitalsBabyStoresModel.getStateCode());
        }
        if (nearByHospitalsBabyStoresModel.getZipCode().contains("null")) {
            holder.zipCode.setVisibility(View.GONE);
        } else {
            holder.zipCode.setVisibility(View.VISIBLE);
            holder.zipCode.setText(nearByHospitalsBabyStoresModel.getZipCode());
        }
        // Email follows the same substring rule, so an address containing "null" is hidden too.
        if (nearByHospitalsBabyStoresModel.getEmail().contains("null")) {
            holder.email.setVisibility(View.GONE);
        } else {
            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(nearByHospitalsBabyStoresModel.getEmail());
        }
        if (nearByHospitalsBabyStoresModel.getContactNumber().contains("null")) {
            holder.contactNumber.setVisibility(View.GONE);
        } else {
            holder.contactNumber.setVisibility(View.VISIBLE);
            holder.contactNumber.setText(nearByHospitalsBabyStoresModel.getContactNumber());
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so RecyclerView draws nothing instead of failing on
        // size().
        if (nearByBabyStoresList != null) {
            return nearByBabyStoresList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Static, so the holder keeps no reference to the adapter. It caches eight text views and a
     * button looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView babyStoreName, address1, address2, cityName, stateCode, zipCode, email, contactNumber;
        Button getInformation;

        /**
         * Looks up each child view once, when the holder is created, rather than on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            babyStoreName = (TextView) itemView.findViewById(R.id.baby_store_name);
            address1 = (TextView) itemView.findViewById(R.id.address1);
            address2 = (TextView) itemView.findViewById(R.id.address2);
            cityName = (TextView) itemView.findViewById(R.id.cityName);
            stateCode = (TextView) itemView.findViewById(R.id.stateCode);
            zipCode = (TextView) itemView.findViewById(R.id.zipCode);
            email = (TextView) itemView.findViewById(R.id.email);
            contactNumber = (TextView) itemView.findViewById(R.id.contact_number);
            getInformation = (Button) itemView.findViewById(R.id.get_info);
        }
    }

}
