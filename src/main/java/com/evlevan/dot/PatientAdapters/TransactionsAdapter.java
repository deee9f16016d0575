/*
 * Lists wallet transactions in a RecyclerView, with one transactions_item row per
 * TransactionsModel. onBindViewHolder fills in the amount, date, id and wallet balance, and
 * appends the rs string resource to both money values. It also picks the icon and shows or hides
 * the status lines based on the transaction type. The Activity is used only for resource lookups,
 * and getItemCount reports zero rows when the list is null.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.TransactionsModel;
import com.evlevan.dot.R;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    List<TransactionsModel> transactionsModels;
    Activity activity;
    /**
     * The list is kept by reference, so changes made to it elsewhere show up after the adapter is
     * notified.
     */
    public TransactionsAdapter(Activity activity,List<TransactionsModel> transactionsModels) {
        this.activity=activity;
        this.transactionsModels=transactionsModels;
    }

    @Override
    public TransactionsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        {
            View view;
            // The parent is passed without attaching, so the layout_ attributes on the item's root
            // view are applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(TransactionsAdapter.ViewHolder holder, int position) {
        TransactionsModel transactionsModel=transactionsModels.get(position);
        // The rs string is appended directly after the amount with no space. For example, an
        // amount of 500 shows as 500 followed by the rs text.
        holder.transaction_amount.setText(transactionsModel.getTransaction_amount()+activity.getResources().getString(R.string.rs));
        holder.transaction_date.setText(transactionsModel.getTransaction_date());
        holder.transaction_id.setText(transactionsModel.getTransaction_id());
        holder.wallet_balance.setText(transactionsModel.getWallet_balance()+activity.getResources().getString(R.string.rs));
        // Only a type exactly equal to "Paytm" (case-sensitive) shows the Paytm icon, the status
        // label and the message. Every other type hides both lines and uses launcher_white. Both
        // branches set visibility, so a recycled row never keeps the other branch's state.
        // getTransaction_type must not be null here, because equals is called on it.
        if (transactionsModel.getTransaction_type().equals("Paytm")) {
            holder.transaction_type.setImageResource(R.drawable.paytm);
            holder.transaction_status_txt.setVisibility(View.VISIBLE);
            holder.transaction_msg.setVisibility(View.VISIBLE);
            holder.transaction_msg.setText(transactionsModel.getTransaction_status());
        }
        else {
            holder.transaction_status_txt.setVisibility(View.GONE);
            holder.transaction_msg.setVisibility(View.GONE);
            holder.transaction_type.setImageResource(R.drawable.launcher_white);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows, so onBindViewHolder is never asked to
        // read from it.
        if (transactionsModels!=null) {
            return transactionsModels.size();
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
         TextView transaction_id,transaction_date,transaction_amount,wallet_balance,paytm_amount,transaction_status_txt,transaction_msg;
         ImageView transaction_type;

        /**
         * Each row's views are looked up once here, so binding can reuse them without repeated
         * findViewById calls.
         */
        ViewHolder(View v) {
            super(v);

            transaction_id = v.findViewById(R.id.transaction_id);
            transaction_date = v.findViewById(R.id.transaction_date);
            transaction_amount = v.findViewById(R.id.transaction_amount);
            wallet_balance = v.findViewById(R.id.wallet_balance);
            transaction_type = v.findViewById(R.id.transaction_type);
            transaction_status_txt = v.findViewById(R.id.transaction_status_txt);
            transaction_msg = v.findViewById(R.id.transaction_msg);
        }
    }
}
