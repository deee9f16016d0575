/*
 * Builds a swipeable tour from ViewPagerAdapter, attaches a spring dots indicator to it, and swaps
 * the pager's private scroller for a ViewPagerScroller through reflection. A page listener
 * relabels the buttons on the last page. Both buttons end in launchLoginScreen, which records in
 * PrefManager that the tour was seen.
 */
package com.evlevan.dot.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.lang.reflect.Field;

/**
 * First-launch tour: swipes through the ViewPagerAdapter pictures. Skip, or Next on the last page,
 * marks the tour as seen and opens Login.
 */
public class MainSplashScreenNew extends BaseActivity {

    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    SpringDotsIndicator dots;
    Button btnSkip, btnNext;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splash_screen_new);

        prefManager = new PrefManager(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dots = findViewById(R.id.dots_tour);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        viewPagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        dots.setViewPager(viewPager);

        // mScroller is a private ViewPager field reached by reflection, and the custom scroller is
        // given 800. If the field is missing or inaccessible, the exception is only printed and
        // the default scroller stays, so the tour still works.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, new ViewPagerScroller(viewPager.getContext(), 800));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 pages, selecting position 2 shows "Got it" and hides Skip. Positions 0
                // and 1 restore "Next" and Skip, so swiping back undoes the change.
                if (position == viewPagerAdapter.getCount() - 1) {
                    btnNext.setText("Got it");
                    btnSkip.setVisibility(View.GONE);
                } else {
                    btnNext.setText("Next");
                    btnSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoginScreen();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages: on page 1, current is 2, which is below 3, so the pager animates
                // to page 2. On page 2, current is 3, which is not below 3, so Login opens.
                int current = viewPager.getCurrentItem() + 1;
                if (current < viewPagerAdapter.getCount()) {
                    viewPager.setCurrentItem(current, true);
                } else {
                    launchLoginScreen();
                }
            }
        });
    }

    private void launchLoginScreen() {
        // Writing false first means later calls to PrefManager.isFirstTimeLaunch return false.
        // finish() removes the tour from the back stack, so pressing back on Login does not return
        // to it.
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(MainSplashScreenNew.this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
