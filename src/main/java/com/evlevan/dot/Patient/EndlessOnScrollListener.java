/*
 * Calls onScrolledToTop when an upward scroll reaches the top of the list and onScrolledToEnd when
 * a downward scroll reaches the bottom; subclasses supply both.
 */
package com.evlevan.dot.Patient;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onScrolledToTop();
        } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToEnd();
}
