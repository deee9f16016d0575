/*
 * Turns a list of AdModel entries into ViewPager pages, one inflated image page per entry, with
 * the picture loaded by Glide from the entry's file name. Each page's image reacts to a tap in one
 * of two ways: it opens the ad's address in a browser, or it shows the ad's description in a
 * dialog. Pages are added to and removed from the pager container directly, and the page view
 * itself is the key object the pager tracks.
 */
package com.evlevan.dot.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.evlevan.dot.R;

import java.util.ArrayList;

public class AdViewPagerAdapter extends PagerAdapter {
    /**
     * getCount and every page index straight into this list, so a position is only valid while the
     * list keeps at least that many entries.
     */
    private ArrayList<AdModel> images;
    private LayoutInflater inflater;
    private Context context;
    Button closeadvertisement ;


    public AdViewPagerAdapter(Context context, ArrayList<AdModel> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned, so this removal undoes that
        // method's addView.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches a key only
        // when both are the same page.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        // The pager is passed for layout params only (attachToRoot false); the page is attached by
        // the addView call below.
        View imageLayout = inflater.inflate(R.layout.ad_image, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.pregadds );
        Glide.with(context).load(images.get(position).getNewFileName())
                .into(imageView);
            view.addView(imageLayout, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ads without a description open their URL in the browser
                    if("null".equals(images.get(position).getAdsDesc())){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+images.get(position).getAdsUrl()));
                        context.startActivity(browserIntent);
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Cancelable is off, so back or an outside tap won't close the dialog;
                        // only the Ok button dismisses it.
                        builder.setCancelable(false);
                        builder.setMessage(images.get(position).getAdsDesc());
                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        builder.show();
                    }
                }
            });

        return imageLayout;
    }
}
