/*
 * Shows a static history screen as a fragment. onCreateView inflates the layout, finds two buttons
 * and three cards, and gives each button a click listener. Each listener flips a boolean and sets
 * its cards to VISIBLE or GONE to match.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evlevan.dot.R;

/**
 * History screen with two date buttons, each expanding or collapsing its own fixed question and
 * answer cards.
 */
public class ExploreDrHistoryFragment extends Fragment {

    Button btn_history_one, btn_history_two;
    CardView history_card_view1, history_card_view2, history_card_view3;

    /**
     * firstCardShown tracks the card under the first button, cardGroupShown the two cards under the second.
     */
    private boolean firstCardShown = false, cardGroupShown = false;

    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * take no parameters.
     */
    public ExploreDrHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_explore_dr_history, container, false);

        btn_history_one = view.findViewById(R.id.btn_history_one);
        btn_history_two = view.findViewById(R.id.btn_history_two);
        history_card_view1 = view.findViewById(R.id.history_card_view1);
        history_card_view2 = view.findViewById(R.id.history_card_view2);
        history_card_view3 = view.findViewById(R.id.history_card_view3);

        btn_history_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag starts false, so the first tap sets the card VISIBLE. If the layout
                // does not start the card hidden, that first tap shows no visible change.
                if (!firstCardShown) {
                    firstCardShown = true;
                    history_card_view1.setVisibility(View.VISIBLE);
                } else {
                    firstCardShown = false;
                    history_card_view1.setVisibility(View.GONE);
                }
            }
        });

        btn_history_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both cards switch on one flag in each branch, so they are always shown or hidden
                // as a pair.
                if (!cardGroupShown) {
                    cardGroupShown = true;
                    history_card_view2.setVisibility(View.VISIBLE);
                    history_card_view3.setVisibility(View.VISIBLE);
                } else {
                    cardGroupShown = false;
                    history_card_view2.setVisibility(View.GONE);
                    history_card_view3.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }
}
