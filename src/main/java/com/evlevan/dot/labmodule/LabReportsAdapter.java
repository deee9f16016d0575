/*
 * Binds report cards from a list of GridItemModel values into a RecyclerView, and the card's
 * controls depend on which screen the context is. Under LabModule, the overflow menu offers
 * forwarding the report to the patient; after a confirmation this calls LabModule.showFileChooser
 * with the item's lab link id. Under Prescriptions, a delivered checkbox posts a close request for
 * the item's pharmacy link id after a confirmation, then either opens Prescriptions or unticks the
 * box. Under any other context both controls are hidden. A tap on a whole card goes to the
 * ItemListener with the holder's adapter position.
 */
package com.evlevan.dot.labmodule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.pharmacy.Prescriptions;
import com.evlevan.dot.services.VolleyPostRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LabReportsAdapter extends RecyclerView.Adapter<LabReportsAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, not a copy. Changes to it show up only after the owner
     * calls one of RecyclerView's notify methods.
     */
    ArrayList<GridItemModel> mValues;
    Context mContext;
    protected LabReportsAdapter.ItemListener mListener;
    /**
     * Dialog created by showProgressDialog. It is null until that call, which is why dismissDialog
     * checks for null.
     */
    ProgressDialog pd;
    /**
     * Set in onCreateViewHolder just before each holder is built. The holder constructor looks up
     * the date view only when this is true.
     */
    Boolean viewHolderCreated = false;

    public LabReportsAdapter(Context context, ArrayList<GridItemModel> values, LabReportsAdapter.ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    /**
     * Posts an empty JSON body to the close endpoint, with the pharmacy link id appended to the
     * path. When "success" is "true" it shows a toast and starts Prescriptions. Any other reply,
     * an unparsable reply or a network error goes to closeOrderFailed. The error text is
     * server_down when the server answered and no_internet when it did not.
     */
    private void CloseOrder(String encPharmLinkId, final CheckBox order_delivered) {
        VolleyPostRequest volleyPostRequest = new VolleyPostRequest(mContext, "https://clinic-api.example/service/api/pharm/report/" + encPharmLinkId, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String success = jsonObject.getString("success");
                            if (success.equals("true")) {
                                dismissDialog();
                                Toast.makeText(mContext, "This order is closed completely", Toast.LENGTH_LONG).show();
                                mContext.startActivity(new Intent(mContext, Prescriptions.class));
                            } else {
                                closeOrderFailed(order_delivered, jsonObject.optString("message", "Unable to close this order"));
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            closeOrderFailed(order_delivered, "Unable to close this order");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeOrderFailed(order_delivered, mContext.getString(error.networkResponse != null ? R.string.server_down : R.string.no_internet));
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1));
    }

    /**
     * Undoes the user's tick because the close did not go through, and shows the reason.
     */
    private void closeOrderFailed(CheckBox order_delivered, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        order_delivered.setChecked(false);
    }

    @Override
    public LabReportsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before the ViewHolder constructor runs, so every holder made here finds its date
        // view. For the very first holder, the flag goes from false to true on this line.
        viewHolderCreated = true;
        View view = LayoutInflater.from(mContext).inflate(R.layout.labreport_view_item, parent, false);
        return new LabReportsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LabReportsAdapter.ViewHolder holder, int position) {
        // Captured per bind. Each bind replaces the menu listener, so a reused holder acts on its
        // current item.
        final GridItemModel gridItem = mValues.get(position);
        // The overflow menu is wired only under LabModule, which matches the constructor showing
        // the button only there.
        if (mContext instanceof LabModule) {
            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(mContext, holder.more_btn);
                    popup.inflate(R.menu.add_to_patient);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.forward_to_patient:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setCancelable(true);
                                    builder.setMessage("Do You want to upload report to Patient");
                                    builder.setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.d("test", "vals are :  " + gridItem.getEncLabLinkId());
                                                    ((LabModule) mContext).showFileChooser(gridItem.getEncLabLinkId());

                                                }
                                            });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
        }


        holder.setData(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Creates a new non-cancelable dialog on each call and keeps only the latest one in pd, which
     * is the only dialog dismissDialog closes.
     */
    public void showProgressDialog() {

        pd = new ProgressDialog(mContext, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);
    }


    public void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public interface ItemListener {
        void onItemClick(View v, int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout relativeLayout;
        TextView date_txt, uploadedBy, patName, patMobile;
        ImageView imageView, more_btn;
        CheckBox order_delivered;
        GridItemModel item;
        CardView cardView;

        /**
         * Visibility is fixed here from the context type, once per holder, since it is the same
         * for every card on a given screen.
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            if (viewHolderCreated) {
                date_txt = v.findViewById(R.id.date_txt);
            }
            uploadedBy = v.findViewById(R.id.uploadedBy);
            patName = v.findViewById(R.id.patName);
            patMobile = v.findViewById(R.id.patMobile);
            imageView = v.findViewById(R.id.imageView);
            more_btn = v.findViewById(R.id.more_menu);
            cardView = v.findViewById(R.id.cardView);
            relativeLayout = v.findViewById(R.id.relativeLayout);
            order_delivered = v.findViewById(R.id.checkbox_delivered);
            if (mContext instanceof Prescriptions) {
                more_btn.setVisibility(View.GONE);
                order_delivered.setVisibility(View.VISIBLE);
            } else if (mContext instanceof LabModule) {
                more_btn.setVisibility(View.VISIBLE);
                order_delivered.setVisibility(View.GONE);
            } else {
                more_btn.setVisibility(View.GONE);
                order_delivered.setVisibility(View.GONE);
            }

        }

        public void setData(GridItemModel myItem) {
            item = myItem;
            date_txt.setText(myItem.getDate());
            uploadedBy.setText("Uploaded By: " + myItem.getCreatedBy());
            patName.setText("Pat Name:  " + myItem.getPatName());
            patMobile.setText("Pat Mobile:  " + myItem.getPatMobileNum());
            // Glide parses the item's image string as a URI and loads it into the thumbnail. The
            // load is tied to mContext.
            Glide.with(mContext).asBitmap().load(Uri.parse(myItem.getImage())).into(imageView);
            // Holders are recycled, so a tick left on another order's card is cleared here.
            order_delivered.setChecked(false);

            // A click on a CheckBox has already toggled it before this runs, so the dialog decides
            // the final state. Ok sends the close request, which unticks the box on failure, and
            // Cancel unticks it at once. The dialog cannot be dismissed any other way.
            order_delivered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyAlertDialogStyleRegistration);
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to close this Order");
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Uses myItem from this bind. A rebind sets a new listener
                                    // with that bind's item.
                                    CloseOrder(myItem.getEncPharmLinkId(), order_delivered);
                                }
                            });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            order_delivered.setChecked(false);
                        }
                    });
                    builder.create().show();
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending, and that value is passed on unchanged.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
