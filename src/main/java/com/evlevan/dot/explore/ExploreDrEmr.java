/*
 * Hosts four medical-record fragments in a ViewPager with matching tabs, and keeps a floating add
 * button and its label in step with the current page. setupViewPager fills a ViewPagerAdapter
 * whose insertion order fixes each page's index. TabLayout then takes its titles from that
 * adapter, and the page listener maps the current index to a button label. An optional intent
 * extra picks the first page shown, and the home item closes the activity.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ExploreDrEmr extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    TextView tvtextType;
    FloatingActionButton floatingActionButton;
    int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_dr_emr);
        customActiobar(getString(R.string.medical_records));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tvtextType = (TextView) findViewById(R.id.text);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        // All three callbacks ignore their arguments, read getCurrentItem and apply the same
        // mapping: 0 Vitals, 1 Prescription, 2 History, 3 Lab Orders, in the order setupViewPager
        // adds the pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reads the current item rather than position, so during a drag the label stays
                // with the current page instead of following the page being dragged toward.
                int item = viewPager.getCurrentItem();
                if (item == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                } else if (item == 2) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add History");
                } else if (item == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                } else if (item == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                } else if (item == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int item = viewPager.getCurrentItem();
                if (item == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                } else if (item == 2) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add History");
                } else if (item == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                } else if (item == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                } else if (item == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int item = viewPager.getCurrentItem();
                if (item == 0) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Vitals");
                } else if (item == 2) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add History");
                } else if (item == 1) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Prescription");
                } else if (item == 3) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    tvtextType.setText("Add Lab Orders");
                } else if (item == 4) {
                    floatingActionButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The adapter has to be set before setupWithViewPager, which builds the tabs from this
        // adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "tabsContainer" extra picks the opening tab. When the extra or the extras bundle
            // is absent, tabIndex stays 0 and the first tab opens.
            tabIndex = extras.getInt("tabsContainer");
        }
        // tabIndex counts from 0 in setupViewPager's order; for example, an extra of 3 opens Lab
        // Orders with the "Add Lab Orders" label.
        viewPager.setCurrentItem(tabIndex);

    }

    /**
     * The order of the addFragment calls fixes the page indices (0 vitals, 1 prescription, 2
     * history, 3 lab orders), and both the listener's labels and the tabsContainer extra depend on
     * them.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ExploreDrVitalsFragment(), getResources().getString(R.string.vitals));
        adapter.addFragment(new ExploreDrPrescriptionFragment(), getResources().getString(R.string.prescription));
        adapter.addFragment(new ExploreDrHistoryFragment(), getResources().getString(R.string.history));
        adapter.addFragment(new ExploreDrLabOrdersFragment(), getResources().getString(R.string.lab_orders));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment fills together, so the same index
     * reads both. They are filled before setAdapter, and this class never calls
     * notifyDataSetChanged afterwards.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for that position is already
            // attached to the manager, so each position uses the instance created in
            // setupViewPager.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Home finishes the activity; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
