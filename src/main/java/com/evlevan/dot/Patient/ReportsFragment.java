/*
 * Shows the patient's report attachments as an image grid, split into prescriptions and lab orders
 * and switched by a two-button radio group. When the view is created, getReportImages parses every
 * attachment held by PregAppApplication into arrayList once. Each radio choice then rebuilds one
 * filtered list from arrayList by category id and puts a new ReportsViewAdapter on recyclerView.
 * shownList records which filtered list is on screen, so onItemClick indexes the same list the
 * adapter was built from and passes that whole list to FullImageReportsActivity.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {
    /**
     * Every parsed attachment, filled once per view creation; both filters only read from it.
     */
    ArrayList<GridItemModel> arrayList;
    /**
     * Category "5" items (prescriptions). A new list replaces it on each prescription selection,
     * so the adapter and onItemClick must use the same instance.
     */
    ArrayList<GridItemModel> filteredList;
    /**
     * Category "4" items (lab orders); it stays null until the lab button is first selected.
     */
    ArrayList<GridItemModel> filteredListOne;
    TextView emptyText;
    RadioButton grid,gridone;
    RecyclerView recyclerView,recyclerViewLab;
    ReportsViewAdapter reportsViewAdapter;
    RelativeLayout radio_layout;
    RadioGroup attachments;
    /**
     * A value of 1 means filteredList is on screen and 2 means filteredListOne; onItemClick treats
     * any value other than 1, including the initial 0, as the lab list.
     */
    int shownList=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports_fragment, container,false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewLab = view.findViewById(R.id.recyclerViewLab);
        emptyText = view.findViewById(R.id.empty_text);
        attachments = view.findViewById(R.id.radio);
        radio_layout = view.findViewById(R.id.radio_layout);
        grid = view.findViewById(R.id.radio1);
        gridone = view.findViewById(R.id.radio2);
        arrayList = new ArrayList<>();
        // Portrait gets two columns; landscape, and any other reported orientation, gets four.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        }

        // This must run before the filters below, because they only copy items from arrayList.
        getReportImages();
        // The change listener is registered further down, so checking the button here fires
        // nothing, and the prescription list is loaded directly instead.
        grid.setChecked(true);
        if (grid.isChecked())
        {
            getReportImagesPrescription();
            // An empty filter hides the grid and shows the message, and shownList is left
            // unchanged.
            if (filteredList.size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("No Prescriptions Attached");
            }
            else {
                shownList=1;
                recyclerView.setVisibility(View.VISIBLE);
                recyclerViewLab.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
        attachments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports checkedId -1, so the callback caused by the clearCheck call
                // below is ignored.
                if (grid != null && checkedId > -1) {
                    if (grid.isChecked() ) {
                        getReportImagesPrescription();
                        if (filteredList.size()==0){
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("No Prescriptions Attached");
                        }
                        else {
                            shownList=1;
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerViewLab.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                        }
                    } else if (gridone.isChecked()) {
                        // Lab items are also shown in recyclerView, because getReportImagesLab
                        // attaches its adapter there; recyclerViewLab stays hidden.
                        getReportImagesLab();
                        if (filteredListOne.size()==0){
                            recyclerViewLab.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("No Lab Orders Attached");
                        }
                        else {
                            shownList=2;
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerViewLab.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        attachments.clearCheck();

                    }
                }
            }
        });

        return view;
    }

    /**
     * Appends one GridItemModel per attachment to arrayList, keeping its image URL, title and
     * category id. A required key that is absent or of the wrong type throws JSONException, which
     * stops the loop: items parsed before it stay in the list, later ones are skipped, and a toast
     * reports the partial load. The progress dialog is dismissed on every path.
     */
    public void getReportImages(){
        showProgressDialog();
        JSONArray jsonArray = PregAppApplication.getAttachments();
        try {
            if (jsonArray.length()>0)
            {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject attachment = jsonArray.getJSONObject(i);
                Log.d("encount", String.valueOf(attachment.getJSONObject("fileCategory")));
                GridItemModel item = new GridItemModel();
                // required fields; a missing one aborts parsing
                attachment.getInt("encounterFileLinkId");
                JSONObject object = attachment.getJSONObject("fileCategory");
                object.getString("fileCategory");
                // The image URL is the fixed file endpoint followed by the uploaded file's stored
                // name.
                item.setImage("https://app-server.example/dot/file/" + attachment.getJSONObject("uploadedFile").getString("newFileName"));
                item.setTitle(attachment.getString("fileTitle"));
                // The category id is kept as a string, so the filters compare it as text; "05"
                // would not equal "5".
                item.setCategoryId(object.getString("fileCategoryId"));
                arrayList.add(item);
            }
            dismissDialog();
            }
            else {
                showToast("Reports Are Not Added Yet");
                dismissDialog();
            }
        }catch (JSONException e){
            e.printStackTrace();
            dismissDialog();
            showToast("Some Reports Could Not Be Loaded");
        }
    }

    /**
     * Rebuilds filteredList from arrayList and binds it through a new adapter. Calling it again
     * discards the old list, which is why onItemClick reads the field rather than a copy.
     */
    public void getReportImagesPrescription() {
        showProgressDialog();
        filteredList = new ArrayList<>();
        for (GridItemModel item:arrayList){
            Log.d("filternames",item.getCategoryId());
            if (item.getCategoryId().equals("5")){
                filteredList.add(item);
            }
        }
        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, this);
        recyclerView.setAdapter(reportsViewAdapter);
        reportsViewAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Works like the prescription filter, but collects category "4" into filteredListOne and also
     * binds it to recyclerView.
     */
    public void getReportImagesLab() {
        showProgressDialog();
        filteredListOne = new ArrayList<>();
        for (GridItemModel item:arrayList){
            Log.d("filternameslab",item.getCategoryId());
            if (item.getCategoryId().equals("4")){
                filteredListOne.add(item);
            }
        }
        Log.d("filterlab",String.valueOf(filteredListOne.size()));
        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredListOne, this);
        recyclerView.setAdapter(reportsViewAdapter);
        reportsViewAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter, so it indexes the list that adapter was built with; the
        // whole list is passed along with the tapped index and title.
        if (shownList ==1)
        {
        GridItemModel item = filteredList.get(position);
        Intent intent = new Intent(getActivity(), FullImageReportsActivity.class);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("position", position);
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
        }
        else {
            GridItemModel item = filteredListOne.get(position);
            Intent intent = new Intent(getActivity(), FullImageReportsActivity.class);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("position", position);
            intent.putExtra("selected_gallery_grid", filteredListOne);
            startActivity(intent);
        }
    }
}
