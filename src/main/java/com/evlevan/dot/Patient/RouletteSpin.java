/*
 * Runs a spin-the-wheel game. The spin button rotates the wheel image to a random angle, the
 * resting angle is mapped to one of eleven score sectors, and that score is posted to the server.
 * The server's reply is shown in a dialog that leads to PatientMenu. degree carries the wheel's
 * angle from one spin to the next, so each spin starts where the last one stopped. The spin button
 * stays disabled from the start of a spin until a network error turns it back on.
 */
package com.evlevan.dot.Patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RouletteSpin extends BaseActivity {

    Button spinBtn,stopBtn;
    TextView resultTv;
    ImageView wheel, triangle;
    /**
     * degree is the target angle of the latest spin, from 720 to 1079; degreeOld is the angle that
     * spin starts from.
     */
    private int degree = 0, degreeOld = 0;
    RotateAnimation rotateAnim;

    /**
     * Half of one sector's width. Eleven sectors share 360 degrees, each 2 * HALF_SECTOR (about
     * 32.7) wide, and sector i is centred on HALF_SECTOR * (2i + 2).
     */
    private static final float HALF_SECTOR = 360f / 22f;
    /**
     * Sector labels in the order getSector scans them; index i covers angles from
     * HALF_SECTOR*(2i+1) up to HALF_SECTOR*(2i+3).
     */
    private static final String[] sectors = {"45","50","55","60","65","70","75","80","85","90","40"};

    private static final Random RANDOM = new Random();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roulette_spin_activity);
        customActiobar("Spin the Wheel");

        resultTv = findViewById(R.id.resultTv);
        spinBtn = findViewById(R.id.spinBtn);
        stopBtn = findViewById(R.id.stopBtn);
        wheel = findViewById(R.id.wheel);
        triangle = findViewById(R.id.triangle);

        spinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheel.clearAnimation();
            }
        });
    }

    public void animation(){
        rotateAnim = new RotateAnimation(0, 1440f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(2000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resultTv.setText("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultTv.setText(getSector(360 - degree % 360));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        wheel.startAnimation(rotateAnim);

    }

    public void spin() {
        spinBtn.setEnabled(false);


        // Starting from the previous target mod 360 keeps the wheel from jumping back to zero when
        // a new spin begins.
        degreeOld = degree % 360;
        // The target is at least two full turns plus a random 0 to 359 degrees, for example 720 +
        // 280 = 1000.
        degree = RANDOM.nextInt(360) + 720;

        rotateAnim = new RotateAnimation(degreeOld, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setInterpolator((new LinearInterpolator()));
        rotateAnim.setDuration(800);
        // fillAfter leaves the wheel drawn at its final angle once the animation ends.
        rotateAnim.setFillAfter(true);
        // Three repeats give four runs of 800 ms, each replaying degreeOld to degree, so the
        // result appears after about 3.2 seconds.
        rotateAnim.setRepeatCount(3);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resultTv.setText("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The wheel turns while the pointer stays fixed, so the angle passed on is 360
                // minus the resting angle; for degree 1000, 1000 % 360 = 280 and getSector
                // receives 80.
                resultTv.setText(getSector(360 - degree % 360));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        wheel.startAnimation(rotateAnim);
    }



    /**
     * Finds the sector whose range holds the angle, posts its score through sendScore and returns
     * the label. For 80: HALF_SECTOR is about 16.36 and i = 1 covers about 49.1 to 81.8, so "50"
     * is chosen and sent. The loop stops at the first match and returns null if no range matches.
     */
    private String getSector(int degrees) {
        int i = 0;
        String text = null;
        // the last sector wraps past 360 degrees
        float angle = degrees < HALF_SECTOR ? degrees + 360 : degrees;

        do{
            if (angle >= HALF_SECTOR * ((2 * i) + 1) && angle < HALF_SECTOR * ((2 * i) + 3)){
                text = sectors[i];
                sendScore(text);
            }
            i++;
            }while (text == null && i < sectors.length);
        return text;
    }

    /**
     * Posts the score as a query parameter with an empty JSON body. If the reply's success flag is
     * true, the dialog shows the credited amount; otherwise it shows the server's message. Neither
     * dialog can be cancelled, and its OK button closes this activity and opens PatientMenu. A
     * missing key in the reply is only logged, and the spin button stays disabled.
     */
    public void sendScore(final String s){
        showProgressDialog();
        final VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://app-server.example/dot/api/patient/game?score="+s, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("resp",String.valueOf(response));
                try {
                    if (response.getBoolean("success")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(RouletteSpin.this);
                        builder.setTitle("Congratulations!!!! ");
                        builder.setCancelable(false);
                        builder.setMessage(s + " Rs have been added to your Wallet");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                Intent intent = new Intent(RouletteSpin.this,PatientMenu.class);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RouletteSpin.this);
                        builder.setCancelable(false);
                        builder.setMessage(response.getString("message"));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                Intent intent = new Intent(RouletteSpin.this,PatientMenu.class);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissDialog();
                // Only the error path turns the spin button back on, so the user can try the same
                // game again.
                spinBtn.setEnabled(true);
                showToast(getResources().getString(R.string.try_again));
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the number of
        // retries and the backoff multiplier: here 0 ms, one retry and a multiplier of 1.
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
    }
}
