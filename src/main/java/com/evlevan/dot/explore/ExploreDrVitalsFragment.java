/*
 * Shows a vitals screen with two buttons that each show or hide cards: btn_lay toggles one card
 * and btn_two toggles three cards as a group. onCreateView inflates the layout, binds the buttons
 * and cards, and attaches the click listeners; each listener flips its own flag and sets
 * visibility to match.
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

public class ExploreDrVitalsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Button btn_lay,btn_two;
    CardView explore_card_view,explore_card_view1,explore_card_view2,explore_card_view3;

    /**
     * firstCardShown tracks the single card under btn_lay, and cardGroupShown tracks the three cards under
     * btn_two. Both start false, so the first click on each button shows its cards.
     */
    private boolean firstCardShown=false,cardGroupShown=false;

    public ExploreDrVitalsFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_dr_vitals, container, false);

        btn_lay = view.findViewById(R.id.btn_lay);
        btn_two=view.findViewById(R.id.btn_two);
        explore_card_view=view.findViewById(R.id.explore_card_view);
        explore_card_view1=view.findViewById(R.id.explore_card_view1);
        explore_card_view2=view.findViewById(R.id.explore_card_view2);
        explore_card_view3=view.findViewById(R.id.explore_card_view3);

         // Example: click 1 sets firstCardShown true and shows the card, click 2 sets it false and
         // hides it.
         btn_lay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 if(!firstCardShown){
                     firstCardShown=true;
                     explore_card_view.setVisibility(View.VISIBLE);
                 }
                 else {
                     firstCardShown=false;
                     explore_card_view.setVisibility(View.GONE);
                 }
             }
         });

         btn_two.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                // The three cards always switch together, so after any click here they are all
                // VISIBLE or all GONE.
                if(!cardGroupShown){
                    cardGroupShown=true;
                    explore_card_view1.setVisibility(View.VISIBLE);
                    explore_card_view2.setVisibility(View.VISIBLE);
                    explore_card_view3.setVisibility(View.VISIBLE);

                }
                else {
                    cardGroupShown=false;
                    explore_card_view1.setVisibility(View.GONE);
                    explore_card_view2.setVisibility(View.GONE);
                    explore_card_view3.setVisibility(View.GONE);

                }
             }
         });

        // The flags are fields, so they keep their values if this fragment instance creates its
        // view again, while the new view's cards start as the layout declares.
        return view;
    }
}
