/*
 * Shows a patient's saved history forms in an expandable list, where each group header is a date
 * string and each child is a HistoryFormModel drawn as a card. A child card shows only the
 * conditions its model flags and adds one text row for each major illness, surgery and drug
 * allergy entry. A header's popup menu acts on the first form under that date: it can open
 * EditHistoryForm with the model serialized by Gson, or send a DELETE request for that date and op
 * id through the application's shared Volley queue. During a delete the progress dialog in pd
 * stays up until the success or error listener dismisses it, and on success
 * PatElectronicMedicalRecords is started on a chosen tab.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.evlevan.dot.Patient.EditHistoryForm;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.PatientModels.HistoryFormModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.DateConverter;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatEmrHistoryExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    /**
     * Keyed by the exact strings in expandableListTitle; every title must have an entry here, or
     * getChild and getChildrenCount throw a NullPointerException when they look that title up.
     */
    private HashMap<String, List<HistoryFormModel>> expandableListDetail;
    /**
     * The group whose position equals this value gets the darker header background; at its initial
     * 0 that is the first group.
     */
    int select = 0;
    /**
     * Read in ViewHolder to decide whether headers show the menu icon.
     */
    String type;
    /**
     * Holds the most recently created dialog: showProgressDialog replaces it and dismissDialog
     * dismisses whichever one is current.
     */
    ProgressDialog pd;

    /**
     * Only the exact type "Patient" makes the header menu visible, and a null type fails in
     * ViewHolder when a header is first built.
     */
    public PatEmrHistoryExpandableAdapter(Context context, List<String> expandableListTitle,
                                    HashMap<String, List<HistoryFormModel>> expandableListDetail,String type) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.type=type;
        // The log reads the size of the title list, so a null title list fails here, at
        // construction.
        Log.d("test","expandable list title size is : "+expandableListTitle.size());
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final HistoryFormModel child = (HistoryFormModel) getChild(groupPosition, childPosition);

        Log.d("test","group position : "+groupPosition+"   child position:;  "+childPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so the layout root's own layout parameters are not
        // applied; a non-null convertView is reused as is.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pat_fragment_history_form_list_item, null);
        }

        final TextView blindness = (TextView) convertView.findViewById(R.id.cb_blindness);
        final TextView deafness = (TextView) convertView.findViewById(R.id.cb_deafness);
        final TextView dumbness = (TextView) convertView.findViewById(R.id.cb_dumbness);
        final TextView facial_disformation = (TextView) convertView.findViewById(R.id.cb_facial_disformation);
        final TextView cleft_plate = (TextView) convertView.findViewById(R.id.cb_cleft_plate);
        final TextView stammering = (TextView) convertView.findViewById(R.id.cb_stammering);
        final TextView handicapped_legs = (TextView) convertView.findViewById(R.id.cb_handicapped_legs);
        final TextView handicapped_hands = (TextView) convertView.findViewById(R.id.cb_handicapped_hands);
        final TextView bent_spine = (TextView) convertView.findViewById(R.id.cb_bent_spine);

        final TextView diabetes = (TextView) convertView.findViewById(R.id.cb_diabetes);
        final TextView hyper_tension = (TextView) convertView.findViewById(R.id.cb_hyper_tension);
        final TextView high_cholesterol = (TextView) convertView.findViewById(R.id.cb_high_cholesterol);
        final TextView astham = (TextView) convertView.findViewById(R.id.cb_astham);
        final TextView single_gene_disorders = (TextView) convertView.findViewById(R.id.cb_single_gene_disorders);
        final TextView any_kind_of_cancers = (TextView) convertView.findViewById(R.id.cb_any_kind_of_cancers);

        final TextView working_women = (TextView) convertView.findViewById(R.id.cb_working_women);
        final TextView house_wife = (TextView) convertView.findViewById(R.id.cb_house_wife);
        final TextView travelling_job = (TextView) convertView.findViewById(R.id.cb_travelling_job);

        final TextView smoking = (TextView) convertView.findViewById(R.id.cb_smoking);
        final TextView alcohol = (TextView) convertView.findViewById(R.id.cb_alcohol);
        final TextView narcotics = (TextView) convertView.findViewById(R.id.cb_narcotics);

        final TextView iLlness = (TextView) convertView.findViewById(R.id.illness_add);
        final TextView surgeries = (TextView) convertView.findViewById(R.id.surgeries_add);
        final TextView drug = (TextView) convertView.findViewById(R.id.drug_add);


        final LinearLayout iLllness_sub_layout = (LinearLayout) convertView.findViewById(R.id.illness_sub_layout);
        final LinearLayout surgeries_sub_layout = (LinearLayout) convertView.findViewById(R.id.surgeries_sub_layout);
        final LinearLayout drug_sub_layout = (LinearLayout) convertView.findViewById(R.id.drug_sub_layout);

        // The first illness, surgery and drug rows are part of the item layout itself; these
        // fields point at them until the loops below repoint some of them at newly inflated rows.
        TextView mIllInfo = convertView.findViewById(R.id.txt_ilness_info);
        TextView mIllFrom = convertView.findViewById(R.id.illness_from);
        TextView mIllTo = convertView.findViewById(R.id.illness_to);
        TextView mIllRemarks = (TextView) convertView.findViewById(R.id.txt_ilness_remarks);

        TextView mSurInfo = convertView.findViewById(R.id.txt_surgery_info);
        TextView mSurFrom = convertView.findViewById(R.id.txt_surgery_from);
        TextView mSurTo = convertView.findViewById(R.id.txt_surgery_to);

        // mInfo and mInfoTo look up the txt_illness_from and txt_illness_to ids, so they, not
        // mIllFrom and mIllTo, receive the first illness's dates.
        TextView mInfo = convertView.findViewById(R.id.txt_illness_from);
        TextView mInfoTo = convertView.findViewById(R.id.txt_illness_to);
        TextView mFrom = convertView.findViewById(R.id.surgery_from);
        TextView mTo = convertView.findViewById(R.id.surgery_to);

        TextView mSurRemarks = (TextView) convertView.findViewById(R.id.txt_surgery_remarks);

        TextView mDrugInfo = convertView.findViewById(R.id.txt_drug_info);
        TextView mDrugRemarks = (TextView) convertView.findViewById(R.id.txt_drug_remarks);


        LinearLayout linear_physicaldisabilities = (LinearLayout) convertView.findViewById(R.id.physical_disabilitiesLayout);
        LinearLayout linear_majorillness = (LinearLayout) convertView.findViewById(R.id.illness_sub_layout);
        LinearLayout linear_surgeries = (LinearLayout) convertView.findViewById(R.id.surgeries_sub_layout);
        LinearLayout linear_drugallergies = (LinearLayout) convertView.findViewById(R.id.drug_sub_layout);
        LinearLayout linear_family = (LinearLayout) convertView.findViewById(R.id.familyHistoryLayout);
        LinearLayout linear_occupational = (LinearLayout) convertView.findViewById(R.id.occupationalHabitsLayout);
        LinearLayout linear_social = (LinearLayout) convertView.findViewById(R.id.socialHabitsLayout);

        ImageView physical_disabilities_expand = (ImageView) convertView.findViewById(R.id.physical_disabilities_expand);
        ImageView major_illness_expand = (ImageView) convertView.findViewById(R.id.major_illness_expand);
        ImageView major_surgeries_expand = (ImageView) convertView.findViewById(R.id.major_surgeries_expand);
        ImageView drug_allergies_expand = (ImageView) convertView.findViewById(R.id.drug_allergies_expand);
        ImageView family_history_expand = (ImageView) convertView.findViewById(R.id.family_history_expand);
        ImageView occupational_habits_expand = (ImageView) convertView.findViewById(R.id.occupational_habits_expand);
        ImageView social_habits_expand = (ImageView) convertView.findViewById(R.id.social_habits_expand);

        // Each flag sets its label to VISIBLE or GONE on both branches, so a recycled card never
        // keeps a label shown for an earlier child.
        if (child.isBlindness()) {
            blindness.setVisibility(View.VISIBLE);
        } else {
            blindness.setVisibility(View.GONE);
        }
        if (child.isDeafness()) {
            deafness.setVisibility(View.VISIBLE);
        } else {
            deafness.setVisibility(View.GONE);
        }
        if (child.isDumbness()) {
            dumbness.setVisibility(View.VISIBLE);
        } else {
            dumbness.setVisibility(View.GONE);
        }
        if (child.isFacial_disformation()) {
            facial_disformation.setVisibility(View.VISIBLE);
        } else {
            facial_disformation.setVisibility(View.GONE);
        }
        if (child.isCleft_plate()) {
            cleft_plate.setVisibility(View.VISIBLE);
        } else {
            cleft_plate.setVisibility(View.GONE);
        }
        if (child.isStammering()) {
            stammering.setVisibility(View.VISIBLE);
        } else {
            stammering.setVisibility(View.GONE);
        }
        if (child.isHandicapped_legs()) {
            handicapped_legs.setVisibility(View.VISIBLE);
        } else {
            handicapped_legs.setVisibility(View.GONE);
        }
        if (child.isHandicapped_hands()) {
            handicapped_hands.setVisibility(View.VISIBLE);
        } else {
            handicapped_hands.setVisibility(View.GONE);
        }
        if (child.isBent_spine()) {
            bent_spine.setVisibility(View.VISIBLE);
        } else {
            bent_spine.setVisibility(View.GONE);
        }
        if (child.isDiabetes()) {
            diabetes.setVisibility(View.VISIBLE);
        } else {
            diabetes.setVisibility(View.GONE);
        }
        if (child.isHyper_tension()) {
            hyper_tension.setVisibility(View.VISIBLE);
        } else {
            hyper_tension.setVisibility(View.GONE);
        }
        if (child.isHigh_cholesterol()) {
            high_cholesterol.setVisibility(View.VISIBLE);
        } else {
            high_cholesterol.setVisibility(View.GONE);
        }
        if (child.isAstham()) {
            astham.setVisibility(View.VISIBLE);
        } else {
            astham.setVisibility(View.GONE);
        }
        if (child.isSingle_gene_disorders()) {
            single_gene_disorders.setVisibility(View.VISIBLE);
        } else {
            single_gene_disorders.setVisibility(View.GONE);
        }
        if (child.isAny_kind_of_cancers()) {
            any_kind_of_cancers.setVisibility(View.VISIBLE);
        } else {
            any_kind_of_cancers.setVisibility(View.GONE);
        }
        if (child.isWorking_women()) {
            working_women.setVisibility(View.VISIBLE);
        } else {
            working_women.setVisibility(View.GONE);
        }
        if (child.isHouse_wife()) {
            house_wife.setVisibility(View.VISIBLE);
        } else {
            house_wife.setVisibility(View.GONE);
        }
        if (child.isTravelling_job()) {
            travelling_job.setVisibility(View.VISIBLE);
        } else {
            travelling_job.setVisibility(View.GONE);
        }
        if (child.isSmoking()) {
            smoking.setVisibility(View.VISIBLE);
        } else {
            smoking.setVisibility(View.GONE);
        }
        if (child.isAlcohol()) {
            alcohol.setVisibility(View.VISIBLE);
        } else {
            alcohol.setVisibility(View.GONE);
        }
        if (child.isNarcotics()) {
            narcotics.setVisibility(View.VISIBLE);
        } else {
            narcotics.setVisibility(View.GONE);
        }
        // Remove rows added for a previous item, keeping only the first one
        if (iLllness_sub_layout.getChildCount() > 0) {
            // The loop runs from the last index down to 1, so index 0, the row built into the
            // layout, is kept and later indexes stay valid while views are removed.
            for (int a = iLllness_sub_layout.getChildCount() - 1; a > 0; a--) {
                iLllness_sub_layout.removeViewAt(a);
            }
        }
        if (surgeries_sub_layout.getChildCount() > 0) {
            for (int s = surgeries_sub_layout.getChildCount() - 1; s > 0; s--) {
                surgeries_sub_layout.removeViewAt(s);
            }
        }
        if (drug_sub_layout.getChildCount() > 0) {
            for (int d = drug_sub_layout.getChildCount() - 1; d > 0; d--) {
                drug_sub_layout.removeViewAt(d);
            }
        }
        // Clears the fixed first rows so a child whose lists are empty shows blanks instead of
        // text from the previously bound form.
        mIllInfo.setText("");
        mInfo.setText("");
        mInfoTo.setText("");
        mIllRemarks.setText("");
        mSurInfo.setText("");
        mSurFrom.setText("");
        mSurTo.setText("");
        mSurRemarks.setText("");
        mDrugInfo.setText("");
        mDrugRemarks.setText("");
        // Entry 0 fills the built-in row and each later entry inflates one new row; with 3
        // illnesses the sub layout ends with 3 rows, indexes 0 to 2.
        for (int i = 0; i < child.getMajorIllnessList().size(); i++) {

            if(i==0){

                mIllInfo.setText(child.getMajorIllnessList().get(i).getHistoryDetails());
                mInfo.setText(child.getMajorIllnessList().get(i).getFromDate());
                mInfoTo.setText(child.getMajorIllnessList().get(i).getToDate());
                mIllRemarks.setText(child.getMajorIllnessList().get(i).getDetails());


                }else {

                LayoutInflater layoutInflater
                        = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflating with a root attaches the new row to the end of the sub layout, and the
                // row is then fetched at index i; this relies on the sub layout holding exactly i
                // rows beforehand, which the trimming above and one inflate per pass provide.
                layoutInflater.inflate(R.layout.illness_txt_layout, iLllness_sub_layout);

                View ill_view = iLllness_sub_layout.getChildAt(i);
                // The local view variables are repointed at the new row's views, so the texts set
                // just below go into that row and not into the first one.
                mIllInfo = ill_view.findViewById(R.id.txt_ilness_info);
                mIllFrom = ill_view.findViewById(R.id.txt_illness_from);
                mIllTo = ill_view.findViewById(R.id.txt_illness_to);
                mIllRemarks = (TextView) ill_view.findViewById(R.id.txt_ilness_remarks);

                mIllInfo.setText(child.getMajorIllnessList().get(i).getHistoryDetails());
                mIllFrom.setText(child.getMajorIllnessList().get(i).getFromDate());
                mIllTo.setText(child.getMajorIllnessList().get(i).getToDate());
                mIllRemarks.setText(child.getMajorIllnessList().get(i).getDetails());

            }
        }

        // Same pattern as the illness loop: the first surgery goes into the built-in row through
        // mSurFrom and mSurTo, and later surgeries go into inflated surgeries_txt_layout rows.
        for (int i = 0; i < child.getMajorSurgeriesList().size(); i++) {

            if (i == 0) {

                mSurInfo.setText(child.getMajorSurgeriesList().get(i).getHistoryDetails());
                mSurFrom.setText(child.getMajorSurgeriesList().get(i).getFromDate());
                mSurTo.setText(child.getMajorSurgeriesList().get(i).getToDate());
                mSurRemarks.setText(child.getMajorSurgeriesList().get(i).getDetails());

            } else {

                LayoutInflater layoutInflater
                        = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                layoutInflater.inflate(R.layout.surgeries_txt_layout, surgeries_sub_layout);
                JSONObject surgiresobject = new JSONObject();

                View sur_view = surgeries_sub_layout.getChildAt(i);
                // Repointing mInfo here leaves the first illness row unchanged, since its text was
                // already set by the loop above and only the variable now refers to the surgery
                // row.
                mInfo = sur_view.findViewById(R.id.txt_surgery_info);
                mFrom = sur_view.findViewById(R.id.txt_surgery_from);
                mTo = sur_view.findViewById(R.id.txt_surgery_to);
                mSurRemarks = (TextView) sur_view.findViewById(R.id.txt_surgery_remarks);


                mInfo.setText(child.getMajorSurgeriesList().get(i).getHistoryDetails());
                mFrom.setText(child.getMajorSurgeriesList().get(i).getFromDate());
                mTo.setText(child.getMajorSurgeriesList().get(i).getToDate());
                mSurRemarks.setText(child.getMajorSurgeriesList().get(i).getDetails());

            }

        }
        // Drug allergy rows carry only the details and remarks texts; no dates are shown for them.
        for (int i = 0; i < child.getDrugAllergiesList().size(); i++) {

            JSONObject dugobject = new JSONObject();

            if (i == 0) {

                mDrugInfo.setText(child.getDrugAllergiesList().get(i).getHistoryDetails());
                mDrugRemarks.setText(child.getDrugAllergiesList().get(i).getDetails());

            } else {

                LayoutInflater layoutInflater
                        = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                layoutInflater.inflate(R.layout.drug_txt_layout, drug_sub_layout);
                // The row is fetched at index i, as in the illness and surgery loops.
                View drug_view = drug_sub_layout.getChildAt(i);

                Log.d("test", "val is " + child.getDrugAllergiesList().size() + drug_sub_layout.getChildCount());

                mDrugInfo = drug_view.findViewById(R.id.txt_drug_info);
                mDrugRemarks = (TextView) drug_view.findViewById(R.id.txt_drug_remarks);

                // This log calls isEmpty on getHistoryDetails, so a null historyDetails on any
                // drug entry after the first throws here before the row is filled.
                Log.d("test", "val is " + child.getDrugAllergiesList().get(i).getHistoryDetails() + child.getDrugAllergiesList().get(i).getHistoryDetails().isEmpty());


                mDrugInfo.setText(child.getDrugAllergiesList().get(i).getHistoryDetails());
                mDrugRemarks.setText(child.getDrugAllergiesList().get(i).getDetails());

            }

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // The number of forms stored under this group's title; an empty list gives a header that
        // expands to nothing.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per title, so duplicate titles give duplicate headers that read the same map
        // entry.
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Cached in the header view's tag, so the view lookups and the type check run once per
     * inflated header, not on every bind.
     */
    class ViewHolder {

        TextView headingTitle;
        ImageView more_menu;

        public ViewHolder(View v) {
            this.headingTitle = (TextView) v.findViewById(R.id.listTitle);
            this.more_menu = (ImageView) v.findViewById(R.id.list_more);
            // The check is case-sensitive, so "patient" hides the menu.
            if(type.equals("Patient")){
                more_menu.setVisibility(View.VISIBLE);
            }else{
                more_menu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

        String historyName = (String) getGroup(groupPosition);

        final ViewHolder holder;
        // A new holder is created only when a header is inflated; recycled headers reuse the one
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pat_presc_list_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Date mDate = null;

        // The group title is expected in dd-MM-yyyy form; if parsing fails the exception is only
        // printed and mDate stays null, which later hides the edit menu item.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            mDate = myFormat.parse(historyName);
            Log.d("test","coming val is   : "+historyName+"   date is: "+mDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Copied into final locals so the click listener below can capture them.
        final Date submittrdDate = mDate;
        final Date currentDate = Calendar.getInstance().getTime();

       // The header shows the DateConverter output, while parsing and the delete request use the
       // raw title string.
       final String displayDate = DateConverter.dateConvert(historyName);
        holder.headingTitle.setTypeface(null, Typeface.BOLD);

        // The theme is read on every bind, and any value other than "Preg_Theme" falls through to
        // the gynec colors.
        SharedPreferences pref = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);

        String theme = pref.getString("Theme","Preg_Theme");

        // Both the selected and unselected branches set a color, so a recycled header does not
        // keep the highlight of the group it showed before.
        if(select==groupPosition){

            if(theme.equals("Preg_Theme")){
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
            }else{
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynecColorPrimaryDark));
            }
        }else{
            if(theme.equals("Preg_Theme")){
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
            }else {
                holder.headingTitle.setBackgroundColor(context.getResources().getColor(R.color.gynec_vital_background));
            }
        }


        holder.headingTitle.setText(displayDate);
        // A new listener is set on every bind and replaces the old one, so a recycled header acts
        // on the group it currently shows.
        holder.more_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is used whatever the group holds, so edit and delete both act on the
                // first form under that date.
                final HistoryFormModel child = (HistoryFormModel) getChild(groupPosition, 0);
                PopupMenu popup = new PopupMenu(context, holder.more_menu);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_item, popup.getMenu());

                // The edit item appears only when both dates format to the same dd-MM-yyyy string,
                // meaning the same calendar day whatever the time; currentDate was taken when the
                // header was bound, not when the menu is opened.
                if(submittrdDate != null && myFormat.format(currentDate).equals(myFormat.format(submittrdDate))){

                    popup.getMenu().findItem(R.id.action_edit).setVisible(true);
                }else{
                    popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        int id= item.getItemId();

                        switch (id){

                            case R.id.action_edit:

                                // The model travels as a JSON string under the "historyFormModel"
                                // extra, so EditHistoryForm has to read that key and parse the
                                // same shape.
                                Gson gson = new Gson();
                                  String gsonstring = gson.toJson(child);

                                // Started directly from the adapter's context, so that context has
                                // to be able to start activities without extra intent flags, as an
                                // Activity can.
                                context.startActivity(new Intent(context, EditHistoryForm.class).putExtra("historyFormModel", gsonstring));

                                return true;

                            case R.id.action_delete:

                                // This local formatter hides the outer dd-MM-yyyy one and rewrites
                                // the parsed header date as yyyy-MM-dd for the creationDate query
                                // parameter, so a title parsed from day-month-year is sent as
                                // year-month-day.
                                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                               String myDate = myFormat.format(submittrdDate);
                                deleteHistoryReport(myDate,child.getOpId());
                                Log.d("test","converted date s  : "+myDate);

                                return true;

                            // Returning false for any other item leaves the click unhandled.
                            default:
                                return false;
                        }

                    }
                });
                //displaying the popup
                popup.show();

            }
        });

        return convertView;
    }


    /**
     * Shows the blocking dialog, then queues a DELETE for the form created on myDate under opId;
     * the dialog is closed only by the listeners, so it stays up until Volley reports a result.
     */
    private void deleteHistoryReport(final String myDate, final String opId) {

        showProgressDialog();

        Log.d("test", "delete URL is :  https://records.example/dot/api/encounter/op/" +opId+"/deleteForm?creationDate="+ myDate);

        // The op id and date are concatenated into the path and query as they are, and the request
        // sends no body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.DELETE, "https://records.example/dot/api/encounter/op/"+opId+"/deleteForm?creationDate="+myDate, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // After a delete, records are reloaded by starting
                        // PatElectronicMedicalRecords with tabsContainer 2, not by changing this
                        // adapter's data.
                        dismissDialog();
                        Log.d("onResponse", response.toString());
                        Toast.makeText(context,"Record Deleted Successfully ", Toast.LENGTH_SHORT).show();
                       context.startActivity(new Intent(context, PatElectronicMedicalRecords.class).putExtra("tabsContainer", 2));

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and the error is only logged; the user sees no
                // message and the list stays as it was.
                dismissDialog();
                Log.e("onErrorResponse", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String sessionId = Login.sessionId;
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                headers.put("Cookie", sessionId);

                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                       String responseBody = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                        volleyError = new VolleyError(responseBody);
                    } catch (UnsupportedEncodingException e) {
                        return new VolleyError(e.getMessage());
                    }
                }
                return volleyError;
            }
        };

        // The request goes into the application-wide queue from PregAppApplication, so it does not
        // depend on this adapter staying alive.
        PregAppApplication.getInstance().getRequestQueue().add(jsonObjReq);
        // The policy is set after the request is queued: initial timeout 0 ms, at most one retry,
        // backoff multiplier 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1));

    }

    /**
     * Same flow as deleteHistoryReport, but the date is a path segment under vitals instead of a
     * creationDate query parameter, and success opens the records screen with tabsContainer 0.
     */
    private void deleteVitalsReport(final String myDate, final String opId) {

        showProgressDialog();

        Log.d("test", "delete URL is :  https://records.example/dot/api/encounter/op/" +opId+"/vitals/"+ myDate);

        // The date is put into the path as given by the caller, with no reformatting here.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.DELETE, "https://records.example/dot/api/encounter/op/"+opId+"/vitals/"+myDate, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        dismissDialog();
                        Log.i("onResponse", response.toString());
                        Toast.makeText(context,"Record Deleted Successfully ", Toast.LENGTH_SHORT).show();
                        // Tab 0 is requested here, where the history delete requests tab 2.
                        context.startActivity(new Intent(context, PatElectronicMedicalRecords.class).putExtra("tabsContainer", 0));

                         }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Log.e("onErrorResponse", error.toString());
            }
        }) {
            // Builds the same JSON and Cookie headers as the history delete.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String sessionId = Login.sessionId;
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                headers.put("Cookie", sessionId);

                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        String responseBody = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                        volleyError = new VolleyError(responseBody);
                    } catch (UnsupportedEncodingException e) {
                        return new VolleyError(e.getMessage());
                    }
                }
                return volleyError;
            }
        };

        PregAppApplication.getInstance().getRequestQueue().add(jsonObjReq);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1));

    }
    /**
     * Each call creates a new dialog and overwrites pd, so a dialog from an earlier call is no
     * longer reachable through dismissDialog.
     */
    public void showProgressDialog() {

        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        // Set after show, but it still takes effect, so back presses and outside taps cannot close
        // the dialog while a delete is pending.
        pd.setCancelable(false);

    }
    /**
     * The null check covers a call made before any dialog was created; a dialog that is already
     * dismissed is just dismissed again.
     */
    public void dismissDialog() {

        if (pd != null)
            pd.dismiss();

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
