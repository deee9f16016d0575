/*
 * Lists purchasable offer packages. Each row shows the package details, a charge breakdown built
 * in code from the offer's JSON charge list, and a purchase button. The static
 * PatientMenu.purchasedOrder flag decides both the button label set during binding and which click
 * path runs. On click, today's date and the offer's start and end dates are turned into yyyy-MM-dd
 * strings with yearFirst and compared. A package that has not started yet shows an alert.
 * Otherwise the offer's data is written to the "btnintent" preferences and PaytmActivity is
 * started, with a confirmation dialog first when purchasedOrder is set.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.PatientModels.OfferModel;
import com.evlevan.dot.R;
import com.evlevan.dot.paytmpayment.PaytmActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    Context context;
    List<OfferModel> list;
    /**
     * Set in the click path without a prior order, from the clicked offer's "Total Amount" entry.
     * A value from an earlier click stays when the new offer has no such entry.
     */
    String totalAmount;
    /**
     * Shared by all rows. It holds the value from the most recently bound row.
     */
    boolean purchased = false;
    /**
     * Written during binding, so it holds the value from whichever row was bound last with a
     * "Total Amount" entry. The confirmation path after a prior order stores this value.
     */
    String totalAmounts;
    List<OfferModel> chargeList;

    public OffersAdapter(Context context, List<OfferModel> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OfferModel offerModel = list.get(position);
        holder.offername.setText("Package: " + offerModel.getOffername());
        holder.packageAmount.setText(context.getString(R.string.Rs_icon) + " " + offerModel.getAmount());
        holder.offerdurationStart.setText("Duration: From " + offerModel.getStartDate() + " To " + offerModel.getEndDate());
        holder.hospitalName.setText("Hospital: " + offerModel.getHospitalName());
        holder.doctorName.setText("Doctor: " + offerModel.getDoctorName());
        // A null speciality shows just the label, because string concatenation would otherwise
        // print the word "null".
        if (offerModel.getSpeciality() == null) {

            holder.specialityName.setText("Speciality: ");
        } else {

            holder.specialityName.setText("Speciality: " + offerModel.getSpeciality());
            Log.d("ifgr", "is " + offerModel.getSpeciality());
        }
        // When the flag is off, the button text is not set here. It stays as the layout defines it
        // or as an earlier bind of this holder left it.
        if (PatientMenu.purchasedOrder) {
            if (offerModel.getPurchaseStatus()) {
                purchased = true;
                holder.offerbutton.setText("Purchased");
            } else {
                purchased = false;
                holder.offerbutton.setText("Purchase");
            }


        }

        // Build one "name : amount" row per charge entry
        JSONArray jsonArray = list.get(position).getChargeList();
        holder.parentlay_charges.removeAllViews();
        // The bound is length() - 1, so the last array entry is never shown. For example, four
        // entries show indices 0 to 2. An empty array gives a bound of -1 and the loop is skipped.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            final int id;


            try {

                // A missing object, name or amount throws JSONException. Only that entry is
                // skipped; the other rows are still added.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String chargeName = jsonObject.getString("chargeName");
                // The match is exact and case-sensitive, so only a name equal to "Total Amount"
                // updates totalAmounts.
                if (chargeName.equals("Total Amount")) {
                    totalAmounts = jsonObject.getString("chargeAmount");
                }

                String chargeAmount = jsonObject.getString("chargeAmount");

                // The id is the index plus one, so entry 0 gets id 1. The three TextViews of one
                // row share that id.
                id = i + 1;
                LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setWeightSum(2f);
                layout.setPadding(0, 2, 0, 5);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setWeightSum(2f);
                linearLayout.setPadding(0, 0, 0, 30);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);


                TextView textView = new TextView(context);
                // With a weightSum of 2, the weights 1.1, 0.1 and 0.4 give the name 55%, the colon
                // 5% and the amount 20% of the row width. The last 20% is left empty.
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.1f));
                textView.setId(id);
                textView.setTextSize(16f);
                textView.setTextColor(context.getColor(R.color.black));
                textView.setText(chargeName);

                TextView c = new TextView(context);
                c.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f));
                c.setId(id);
                c.setText(":");
                c.setTypeface(null, Typeface.BOLD);

                TextView textView1 = new TextView(context);
                textView1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));
                textView1.setId(id);
                textView1.setTextSize(16f);
                textView1.setTypeface(null, Typeface.BOLD);
                textView1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                textView1.setText(context.getString(R.string.Rs_icon) + " " + chargeAmount);


                layout.addView(textView);
                layout.addView(c);
                layout.addView(textView1);

                // Rows are appended. Children from an earlier bind of the same holder are removed
                // before the loop.
                holder.parentlay_charges.addView(layout);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Each bind sets a new listener that replaces the old one. It captures this bind's
        // offerModel, holder and position.
        holder.offerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates are compared as yyyy-MM-dd text with compareTo.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date c = Calendar.getInstance().getTime();
                String currentDate = simpleDateFormat.format(c);
                Log.d("dated", "is " + currentDate);

                // yearFirst expects dd-MM-yyyy. A shorter or differently shaped date string makes
                // substring throw or produce a string that compares wrongly.
                String enddate = yearFirst(offerModel.getEndDate());
                String startDate = yearFirst(offerModel.getStartDate());

                if (PatientMenu.purchasedOrder) {

                    // This check reads the button's label rather than the model, so it depends on
                    // the bind having set the text to "Purchased".
                    if ((holder.offerbutton.getText()).equals("Purchased")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage("You Have Already Purchased This Package");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else if ((currentDate).compareTo(startDate) < 0 && (currentDate).compareTo(enddate) < 0) {
                        showAlerts(offerModel.getStartDate());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage("You have already purchased one package, Do you want purchase another package");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, PaytmActivity.class);
                                // The data reaches PaytmActivity through the "btnintent"
                                // preferences instead of intent extras. commit writes
                                // synchronously before startActivity, so the new screen can read
                                // the values.
                                SharedPreferences.Editor editor = context.getSharedPreferences("btnintent", Context.MODE_PRIVATE).edit();
                                editor.putInt("pId", offerModel.getPatientid());
                                editor.putInt("pkgId", offerModel.getPackageid());
                                editor.putInt("amt", offerModel.getAmount());
                                editor.putString("packageName", offerModel.getOffername());
                                // This stores totalAmounts, the value left by the last bound row,
                                // not one read from the clicked offer.
                                editor.putString("totalAmount", totalAmounts);
                                editor.putString("activity", "offerScreen");
                                Log.d("checking", "is " + totalAmounts);
                                editor.commit();
                                context.startActivity(intent);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }

                } else {

                    if ((currentDate).compareTo(startDate) < 0 && (currentDate).compareTo(enddate) < 0) {
                        showAlerts(offerModel.getStartDate());
                    } else {
                        Intent intent = new Intent(context, PaytmActivity.class);
                        SharedPreferences.Editor editor = context.getSharedPreferences("btnintent", Context.MODE_PRIVATE).edit();
                        editor.putInt("pId", offerModel.getPatientid());
                        editor.putInt("pkgId", offerModel.getPackageid());
                        editor.putInt("amt", offerModel.getAmount());
                        editor.putString("packageName", offerModel.getOffername());
                        editor.putString("activity", "offerScreen");
                        // The total is re-read from the clicked offer's own charge list, with the
                        // same length() - 1 bound as in binding. Any exception is ignored for that
                        // entry.
                        JSONArray jsonArray = list.get(position).getChargeList();
                        for (int i = 0; i < jsonArray.length() - 1; i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String chargeName = jsonObject.getString("chargeName");
                                if (chargeName.equals("Total Amount")) {
                                    totalAmount = jsonObject.getString("chargeAmount");
                                }
                            } catch (Exception e) {

                            }
                        }
                        // If no "Total Amount" entry was ever found, totalAmount is null.
                        // putString with null acts like removing the key.
                        editor.putString("totalAmount", totalAmount);
                        editor.commit();
                        context.startActivity(intent);

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView packageAmount, offername, offerdurationStart, offerdurationEnd, hospitalName, doctorName, specialityName;
        Button offerbutton;
        TextView serviceAmount, totalAmount, serviceName;
        LinearLayout parentlay_charges;

        public ViewHolder(View view) {
            super(view);

            offername = (TextView) view.findViewById(R.id.offername);
            packageAmount = (TextView) view.findViewById(R.id.packageAmount);
            offerdurationStart = (TextView) view.findViewById(R.id.offerdurationStart);
            hospitalName = (TextView) view.findViewById(R.id.hospitalName);
            doctorName = (TextView) view.findViewById(R.id.doctorName);
            offerbutton = (Button) view.findViewById(R.id.offerbutton);
            specialityName = (TextView) view.findViewById(R.id.specialityName);
            parentlay_charges = (LinearLayout) view.findViewById(R.id.sublay_charges);

        }

    }

    /** A dd-MM-yyyy date as yyyy-MM-dd, so that dates compare as text. */
    static String yearFirst(String date) {
        // The result is built from the characters at indices 6 onward, 3 to 4, and 0 to 1. So
        // DD-MM-YYYY becomes YYYY-MM-DD. A string shorter than 6 characters throws
        // StringIndexOutOfBoundsException.
        return date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
    }

    public void showAlerts(String startDate) {
        // The dialog uses a custom style and cannot be cancelled by tapping outside it. It shows
        // the start date text exactly as the model holds it, not the converted form.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage("This package is available from " + startDate + " ");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dd = builder.create();
        dd.show();
    }
}
