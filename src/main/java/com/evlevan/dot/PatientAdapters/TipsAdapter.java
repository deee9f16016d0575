package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.TipsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.ImageLoader;

import java.util.List;

/**
 * Lists tips, each with a heading, a description and an optional image fetched from the media
 * server.
 */
public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder> {
    Context context;
    List<TipsModel> tipsModelList;
    ImageLoader img;
    String img_url;
    public TipsAdapter(Context mContext, List<TipsModel> tipsFeeds){
        context = mContext;
        tipsModelList = tipsFeeds;
    }
    @NonNull
    @Override
    public TipsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tips_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final TipsAdapter.ViewHolder holder, final int position) {
        final TipsModel data = tipsModelList.get(position);

        holder.tipsHeading.setText(data.getTipHeading());
        holder.tipsDescription.setText(data.getTipDescription());
        // The image path is appended to a fixed base URL. A null path becomes the text "null" in
        // the concatenation, so the check below tests the path itself.
        img_url ="https://app-server.example/media"+data.getImagePath();
        Log.d("TAG", "img_url: " + img_url);
        // Any exception while loading is ignored, and the row's text still shows.
        try {
            // A missing path, or one that is exactly "null", hides the image. Visibility is set in both
            // branches, so a recycled row never keeps the previous state.
            if (data.getImagePath() != null && !data.getImagePath().equals("null")) {
                // A new ImageLoader is created for every row that has an image.
                img = new ImageLoader(context);
                img.DisplayImage(img_url, holder.tipsImage);
                holder.tipsImage.setVisibility(View.VISIBLE);
            } else {
                holder.tipsImage.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    public int getItemCount() {
        return tipsModelList.size();
    }
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout tips_list_layout;
        TextView tipsHeading;
        TextView tipsDescription;
        ImageView tipsImage;

        ViewHolder(View v) {
            super(v);

            tips_list_layout = v.findViewById(R.id.tips_list_layout);
            tipsHeading = v.findViewById(R.id.tips_heading);
            tipsDescription = v.findViewById(R.id.tips_description);
            tipsImage = v.findViewById(R.id.tips_imageView);
        }
    }
}
