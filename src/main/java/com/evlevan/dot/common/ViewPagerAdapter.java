/*
 * Supplies a ViewPager with ten fixed pages, each showing one login drawable inside custom_layout.
 * The page view itself is the key that isViewFromObject compares against.
 */
package com.evlevan.dot.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.R;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The array order is the page order, and its length, 10, is the page count.
     */
    private Integer [] images = {R.drawable.login1,R.drawable.login2,R.drawable.login3,R.drawable.login4,R.drawable.login5,
            R.drawable.login6,R.drawable.login7,R.drawable.login8,R.drawable.login9,R.drawable.login10};

    public ViewPagerAdapter (Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject( View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        // The inflater is fetched again each time a page is built.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params from the XML root are dropped, and addView applies
        // default params.
        View view = layoutInflater.inflate(R.layout.custom_layout,null);

        ImageView imageView = view.findViewById(R.id.imageView_dot);
        // position runs from 0 to 9 and indexes directly into images.
        imageView.setImageResource(images[position]);
        // Throws ClassCastException if the container is not a ViewPager.
        ViewPager viewPager = (ViewPager) container;
        // ViewPager places pages by their own offsets, so inserting at child index 0 does not
        // change the order in which they are shown.
        viewPager.addView(view,0);

        return view;
    }

    @Override
    public void destroyItem( ViewGroup container, int position,  Object object) {
        ((ViewPager)container).removeView((View)object);
    }
}
