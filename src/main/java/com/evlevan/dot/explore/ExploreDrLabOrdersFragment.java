/*
 * Builds a lab-orders screen in which a two-option radio group swaps between a lab-order panel and
 * a report area, and three buttons each show or hide their own cards. onCreateView inflates the
 * layout, binds every view to a field, then attaches listeners; all later behaviour runs inside
 * those listeners. Each button owns one boolean flag that mirrors whether its cards are showing,
 * so a click reads the flag, flips it and sets the matching visibility. The flags are separate
 * from the radio group, so switching panels leaves card states unchanged.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evlevan.dot.R;

public class ExploreDrLabOrdersFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RelativeLayout report;
    RadioButton radio_lab, radio_report;
    CardView explore_card_view1,explore_card_view2,explore_card_view3,explore_card_view4,explore_card_view5;
    RadioGroup group;
    Button lay1_btn,lay2_btn,lay3_btn,lay4_btn,lay5_btn;
    /**
     * All start false, so the first click on each button makes its cards VISIBLE, and later clicks
     * alternate GONE and VISIBLE.
     */
    private boolean card1Shown=false,cards2And3Shown=false,cards4And5Shown=false;
    LinearLayout linear_lab_order;



    public ExploreDrLabOrdersFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_explore_dr_lab_orders, container, false);
        linear_lab_order = view.findViewById(R.id.linear_laborder);
        report = view.findViewById(R.id.explore_uploadimg);
        lay1_btn = view.findViewById(R.id.btn1_lay);
        lay2_btn = view.findViewById(R.id.btn2_lay);
        lay4_btn = view.findViewById(R.id.btn4_lay);
        explore_card_view1 = view.findViewById(R.id.expl_card_view1);
        explore_card_view2 = view.findViewById(R.id.expl_card_view2);
        explore_card_view3 = view.findViewById(R.id.expl_card_view3);
        explore_card_view4 = view.findViewById(R.id.expl_card_view4);
        explore_card_view5 = view.findViewById(R.id.expl_card_view5);
        group = view.findViewById(R.id.radio);
        radio_lab = view.findViewById(R.id.lab_orders);
        radio_report = view.findViewById(R.id.reports);

        // The lab-orders option is checked before the listener is attached, so the listener does
        // not run for it and the first panel shown is whatever the layout declares.
        radio_lab.setChecked(true);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; only the two known ids change anything,
                // and any other id, such as -1 when the group is cleared, leaves both panels as
                // they are.
                switch (i){
                    case R.id.lab_orders:
                        linear_lab_order.setVisibility(View.VISIBLE);
                        report.setVisibility(View.GONE);
                        break;

                    case R.id.reports:
                        report.setVisibility(View.VISIBLE);
                        linear_lab_order.setVisibility(View.GONE);
                        break;
                }
            }
        });

        lay1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first click finds card1Shown false, sets it true and shows card 1;
                // the second finds it true, resets it and hides the card.
                if(!card1Shown){
                    card1Shown=true;
                    explore_card_view1.setVisibility(View.VISIBLE);
                }
                else {
                    card1Shown=false;
                    explore_card_view1.setVisibility(View.GONE);
                }
            }
        });

        lay2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cards 2 and 3 share one flag, so this button always shows or hides them
                // together.
                if(!cards2And3Shown){
                    cards2And3Shown=true;
                    explore_card_view2.setVisibility(View.VISIBLE);
                    explore_card_view3.setVisibility(View.VISIBLE);
                }
                else {
                    cards2And3Shown=false;
                    explore_card_view2.setVisibility(View.GONE);
                    explore_card_view3.setVisibility(View.GONE);
                }
            }
        });

        // Cards 4 and 5 share cards4And5Shown, which is separate from the flags of the other buttons.
        lay4_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cards4And5Shown){
                    cards4And5Shown=true;
                    explore_card_view4.setVisibility(View.VISIBLE);
                    explore_card_view5.setVisibility(View.VISIBLE);
                }
                else {
                    cards4And5Shown=false;
                    explore_card_view4.setVisibility(View.GONE);
                    explore_card_view5.setVisibility(View.GONE);
                }
            }
        });



        return view;
    }

}
