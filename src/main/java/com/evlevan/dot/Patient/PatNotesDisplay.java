/*
 * Shows one patient note passed in through Intent extras (title, details, a formatted date and an
 * optional image) and runs a rotating advertisement strip beneath it. onCreate reads the extras,
 * fills the views and loads the image through ImageLoader. It also wires a tap on the preview to
 * open FullImageActivity with the same URL. getAddDetails builds ad models from the application's
 * advertisement array and starts a Timer whose ticks advance the strip on the main thread, and
 * onDestroy cancels that Timer.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatNotesDisplay extends BaseActivityPatient
{
    ImageLoader img;
    ViewPager advertisementStrip;
    String advertisementUrl;
    Button close_ad;
    /**
     * Static, so the page index is shared by every instance and survives recreation of the
     * activity; rotation resumes from the last page rather than from zero.
     */
    private static int currentPage;
    TextView selectDate;
    String imagePath, img_url;
    private TextView detailsText, title;
    String date, header, details, addDesription;
    String addsUrl;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    private ImageView selectedImagePreview;
    Timer swipeTimer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_notes_display);
        customActiobar(getString(R.string.notes_display));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        detailsText = (TextView) findViewById(R.id.etText);
        selectDate = (TextView) findViewById(R.id.select_date);
        title = (TextView) findViewById(R.id.title);
        selectedImagePreview = (ImageView) findViewById(R.id.image_preview);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        Intent intent = getIntent();
        // A missing extra comes back as null; a null imagePath ends up as the literal text "null"
        // inside img_url, which the image checks rely on.
        date = intent.getStringExtra("Date");
        header = intent.getStringExtra("Header");
        details = intent.getStringExtra("Details");
        imagePath = intent.getStringExtra("ImagePath");
        String dd = DateConverter.dateConvert(date);
        title.setText(header);
        detailsText.setText(details);
        selectDate.setText(dd);
        displayNoteImage();
        selectedImagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same "null" test as displayNoteImage, so only a URL built from a real path is
                // opened full-size.
                if (!img_url.contains("null")) {
                    downloadImage(img_url);
                }
            }
        });
        getAddDetails();
        getAds();
    }

    public void displayNoteImage() {
        // Concatenating a null imagePath yields a URL ending in "null", while a path such as
        // "/file/a.jpg" is simply appended to the base.
        img_url = "https://media.server.example/dot" + imagePath;
        Log.d("TAG", "img_url: " + img_url);

        // Any exception from the loader is swallowed, so the note text still shows without its
        // picture.
        try {
            // a missing image path leaves "null" in the URL
            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, selectedImagePreview);
            }
        } catch (Exception ignored) {

        }
    }

    public void downloadImage(String url) {
        Log.d("Display Hos Info", "url: " + url);
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("selected_gallery_image", url);
        startActivity(intent);

    }

    public void getAddDetails() {
        // A fresh list on each call keeps repeated calls from appending duplicate ads.
        adModelArrayList = new ArrayList<>();
        JSONArray advertisementData;
        advertisementData = PregAppApplication.getAdvertisement();
        try {
            // At most the first five entries are read.
            for (int i = 0; advertisementData != null && i < 5 && i < advertisementData.length(); i++) {
                adModel = new AdModel();
                JSONObject jsonObject = advertisementData.getJSONObject(i);
                // When "file" is absent or null, the model gets no file name but is still added.
                if (!jsonObject.isNull("file")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("file");
                    advertisementUrl = "https://media.server.example/dot" + "/file/" + jsonObject1.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }

                // getString throws JSONException if adsUrl or adsDesc is missing; the catch then
                // skips both the adapter and the timer setup, leaving the strip empty.
                adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(this, adModelArrayList));

            // Auto start of viewpager
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // After the last page the close button appears and the index wraps; with 3
                    // ads, ticks show pages 0, 1 and 2, then the fourth tick reveals close_ad and
                    // returns to page 0.
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };

            swipeTimer = new Timer();
            // TimerTask runs on the Timer's own thread, so it only posts Update to the Handler
            // created on the main thread, where views may be touched; the first tick comes after
            // 2.5 s, then every 2.5 s.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 2500);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // swipeTimer is still null if parsing failed before it was created; otherwise cancelling
        // stops further posts to this activity's views.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }
}
