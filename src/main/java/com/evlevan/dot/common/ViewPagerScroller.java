/*
 * A Scroller whose scrolls all run for one fixed duration, set at construction, whatever duration
 * callers request.
 */
package com.evlevan.dot.common;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {

    /**
     * Stays 0 with the interpolator constructor; Scroller then reaches the final position at the
     * first offset computation.
     */
    private int mScrollDuration;
    Context context;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * For example, passing 1000 makes every scroll started through this scroller take one second.
     */
    public ViewPagerScroller(Context context, int scrollDuration) {
        super(context);
        this.mScrollDuration = scrollDuration;
    }


    // The requested duration is ignored in favour of mScrollDuration
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration){
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use Scroller's default of 250 ms.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

}
