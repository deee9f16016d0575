/*
 * Builds ViewPager pages from a list of tips. Each page inflates viewpager_item and fills in the
 * heading, a scrollable description and an image that Glide loads from the tip's path. The page
 * count follows the list size, and each page's view also serves as its key.
 */
package com.evlevan.dot.common;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientModels.TipsModel;
import com.evlevan.dot.R;

import java.util.List;

public class TipsViewPagerAdpater extends PagerAdapter {
    private LayoutInflater inflater;
    Context context;
    /**
     * These are overwritten each time a page is built, so they refer only to the most recently
     * built page.
     */
    TextView Heading,Description;

    List<TipsModel> tipsModelList;
    ImageView imageView;

    public TipsViewPagerAdpater(List<TipsModel> tipsModelList, Context context){
        this.tipsModelList = tipsModelList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Read from the list live; after the list changes, callers must call notifyDataSetChanged,
        // as PagerAdapter requires.
        return tipsModelList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated against the container so it gets layout params, but not attached; the view is
        // added explicitly below.
        View view = inflater.inflate(R.layout.viewpager_item, container,false);
        Heading = view.findViewById(R.id.TipsHeading);
        Description = view.findViewById(R.id.TipsDescription);
        imageView = view.findViewById(R.id.TipsImage);

        // For example, a heading "Sleep" is shown as "-Sleep".
        Heading.setText("-"+tipsModelList.get(position).getTipHeading());
        Description.setText(tipsModelList.get(position).getTipDescription());
        Description.setMovementMethod(new ScrollingMovementMethod());
        Glide.with(context).load(tipsModelList.get(position).getImagePath())
                .into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }
}
