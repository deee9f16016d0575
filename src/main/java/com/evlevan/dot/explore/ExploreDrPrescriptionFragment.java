/*
 * Builds a prescriptions screen where a radio group chooses between card toggles and an upload
 * area. One button toggles a single card and the other toggles three cards together, each guided
 * by its own boolean flag. Choosing the option other than radio1 shows the upload area and hides
 * both buttons and every card, clearing the flags so the toggles start again from hidden.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evlevan.dot.R;

public class ExploreDrPrescriptionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RadioGroup radioGroup;
    RadioButton grid, gridone;
    RelativeLayout explore_uploadimg;
    Button btn_one, btn_two;
    CardView explore_card_view, explore_card_view1, explore_card_view2, explore_card_view3;

    /**
     * Both start false, so the first click on either button shows its cards.
     */
    private boolean firstCardShown = false, cardGroupShown = false;

    public ExploreDrPrescriptionFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_dr_prescription, container, false);

        // btn_one is bound to the view with id btn_two and btn_two to btn_three; a layout edit
        // must keep these ids.
        btn_one = view.findViewById(R.id.btn_two);
        btn_two = view.findViewById(R.id.btn_three);
        explore_card_view = view.findViewById(R.id.card_view);
        explore_card_view1 = view.findViewById(R.id.card_view1);
        explore_card_view2 = view.findViewById(R.id.card_view2);
        explore_card_view3 = view.findViewById(R.id.card_view3);
        radioGroup = view.findViewById(R.id.radio);
        grid = view.findViewById(R.id.radio1);
        gridone = view.findViewById(R.id.radio2);
        explore_uploadimg = view.findViewById(R.id.explore_uploadimg);
        // Checked before the radio listener is attached, so the listener does not run for it and
        // the starting visibilities are those in the layout.
        grid.setChecked(true);

        btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!firstCardShown) {
                    firstCardShown = true;
                    explore_card_view.setVisibility(View.VISIBLE);
                } else {
                    firstCardShown = false;
                    explore_card_view.setVisibility(View.GONE);
                }
            }
        });

        btn_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cardGroupShown) {
                    cardGroupShown = true;
                    explore_card_view1.setVisibility(View.VISIBLE);
                    explore_card_view2.setVisibility(View.VISIBLE);
                    explore_card_view3.setVisibility(View.VISIBLE);

                } else {
                    cardGroupShown = false;
                    explore_card_view1.setVisibility(View.GONE);
                    explore_card_view2.setVisibility(View.GONE);
                    explore_card_view3.setVisibility(View.GONE);
                }
            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Reads the group's current checked id instead of i; anything other than radio1,
                // including -1 when cleared, falls to the upload branch.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio1) {

                    // Only the buttons come back; the cards stay hidden until clicked again,
                    // because the upload branch left them GONE with their flags false.
                    btn_one.setVisibility(View.VISIBLE);
                    btn_two.setVisibility(View.VISIBLE);

                    explore_uploadimg.setVisibility(View.GONE);

                } else {
                    explore_uploadimg.setVisibility(View.VISIBLE);
                    // Resetting the flags along with hiding the cards keeps each flag in step with
                    // its cards; a flag left true would make the next click hide cards already
                    // hidden, so the user would need two clicks.
                    firstCardShown = false;
                    cardGroupShown = false;



                    explore_card_view.setVisibility(View.GONE);
                    explore_card_view1.setVisibility(View.GONE);
                    explore_card_view2.setVisibility(View.GONE);
                    explore_card_view3.setVisibility(View.GONE);

                    btn_one.setVisibility(View.GONE);
                    btn_two.setVisibility(View.GONE);

                }
            }
        });
        return view;
    }


}
