/*
 * Shows one image full screen and saves it to the device gallery. With a chat image URL in the
 * intent it shows that single image and saves the bitmap already on screen. Otherwise it shows the
 * item at position in the passed grid list, lets horizontal flings move through that list with
 * wrap-around, and saves by downloading the item URL again in a background task. The activity
 * extra picks the menu, whose chat item opens a lab or pharmacy chat for the current item's
 * patient.
 */
package com.evlevan.dot.labmodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.pharmacy.PharmacyChatting;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FullImageLabmodule extends BaseActivity {
    /**
     * Index into gridItems of the image on screen; flings change it.
     */
    public int position =0;
    public String imageUrl = "";
    /**
     * When non-null, ChangeImage runs in chat mode, and position and the list are not used for
     * display.
     */
    public String chatImageUrl = "";
    public String title = "";
    /**
     * Name of the calling screen; it picks the menu and the chat target.
     */
    public String activity = "";
    ImageView imageView;

    TextView save;

    ArrayList<IdNameModel> showLabsList;
    ArrayList<IdNameModel> pharmaciesList;

    ArrayList<GridItemModel> gridItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_image_reports);
        customActiobar(getResources().getString(R.string.download_image));

        imageView = (ImageView) findViewById(R.id.full_image_view);
        save = (TextView) findViewById(R.id.save_image);
        Intent i = getIntent();
        title = i.getExtras().getString("title");
        imageUrl = i.getExtras().getString("selected_gallery_image");
        chatImageUrl = i.getExtras().getString("selected_gallery_image_chat");
        position = i.getExtras().getInt("position");
        activity = i.getExtras().getString("activity");
        // Read only by list mode and the chat menu item, both of which index it with position.
        gridItems = (ArrayList<GridItemModel>) getIntent().getSerializableExtra("selected_gallery_grid");

        ChangeImage(position);

    }
    /**
     * The listener reads and updates the outer position and gridItems, so swipes move through the
     * list passed in the intent.
     */
    private GestureDetector gdt = new GestureDetector(new GestureListener());

    /*
     * Handle Flip in Image
     */
    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel in pixels between the down and up events of a fling.
         */
        private static final int SWIPE_MIN_DISTANCE = 60;

        /**
         * Minimum speed, in pixels per second, along the axis of the swipe.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A right-to-left fling moves forward with wrap-around: with 3 items, position 2
            // becomes 3, which equals the size, so it resets to 0.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                position++;
                if (position == gridItems.size()) {
                    position = 0;
                }

                ChangeImage(position);

                return true;

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A left-to-right fling steps back: with 3 items, position 0 becomes -1 and wraps
                // to 2.
                position--;
                if (position < 0) {
                    position = gridItems.size() - 1;
                }

                ChangeImage(position);

                return true;
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                // Vertical flings are consumed but change nothing.
                return true;

            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                return true;
            }

            // Short or slow flings are left unhandled.
            return false;
        }
    }
    /**
     * Picks the list item by the parameter, not the field; swipes update the field first and pass
     * it in, so both agree. Chat mode ignores it.
     */
    public void ChangeImage(int position) {
        if (chatImageUrl != null) {

            final String img_url = chatImageUrl;

            Log.d("Full Image", "img_url: " + img_url);
            showProgressDialog();
            customActiobar(title);
            Glide.with(this)
                    .load(chatImageUrl)
                    .into(imageView);
            dismissDialog();
            // Saves the bitmap already shown instead of fetching it again.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until Glide has set a bitmap drawable, or if it set some other kind, there
                    // is nothing to save, so the user is asked to try again.
                    if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                        Toast.makeText(getApplicationContext(), "Please try again",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    // insertImage writes the bitmap into MediaStore with title "PregApp" and
                    // description "Image".
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "PregApp", "Image");
                    Toast.makeText(getApplicationContext(), "Image saved to Gallery",Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            GridItemModel obj = gridItems.get(position);
            String img_url = obj.getImage();

            Log.d("Full Image Activity", "img_url: " + img_url);

            showProgressDialog();
            // The title bar shows the item's own title; the ALL disk strategy below caches both
            // the source and the resized image, so flicking back to an item is served from cache.
            customActiobar(obj.getTitle());

            // load current item
            Glide.with(getApplicationContext())
                    .load(Uri.parse(img_url))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            dismissDialog();

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Saves by downloading the URL again off the main thread instead of taking the
                    // shown bitmap.
                    new DownloadImageTask().execute(img_url);
                }
            });

            // The listener is set again on every change, and each new one replaces the old one.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(@androidx.annotation.NonNull View v, MotionEvent event) {
                    // Returning true for every event, including ACTION_DOWN, keeps the later move
                    // and up events coming to this view, which the detector needs to recognise a
                    // fling.
                    if (gdt.onTouchEvent(event)) {
                        return true;
                    }
                    return true;
                }

            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Received lab orders and prescriptions get the chat menu; every other caller gets the
        // default menu.
        if(activity.equals("LabRecieved") || activity.equals("PrecRecieved"))
            getMenuInflater().inflate(R.menu.chat_menu, menu);
        else
            getMenuInflater().inflate(R.menu.menu_item, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.chat:

                // Any value other than LabRecieved, including PrecRecieved, opens the pharmacy
                // chat; both pass the current item's patient id and name.
                if (activity.equals("LabRecieved")) {
                    startActivity(new Intent(this, LabOrdersChatting.class)
                            .putExtra("patId", gridItems.get(position).getPatId())
                            .putExtra("patName", gridItems.get(position).getPatName()));
                }else
                startActivity(new Intent(this, PharmacyChatting.class)
                        .putExtra("patId", gridItems.get(position).getPatId())
                        .putExtra("patName", gridItems.get(position).getPatName()));
        }
        // Both cases fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the URL, decodes it and inserts it into the gallery, returning "true" on success and
     * null on any failure.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        private ImageView bmImage;
        private ProgressDialog mDialog;

        public DownloadImageTask() {

        }
        protected void onPreExecute()
        {
            mDialog = ProgressDialog.show(FullImageLabmodule.this, "Please wait...", "Retrieving data ...", true);

        }
        protected String doInBackground(String... urls) {
            String urldisplay = urls[0];
            String results = null;
            InputStream in = null;
            try {
                Bitmap bitmap = null;
                in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                // A stream that does not decode to an image gives a null bitmap, and insertImage
                // returns null when the insert fails; either case leaves the result null.
                if (bitmap != null
                        && MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "PregApp", "Image") != null) {
                    results = "true";
                }
            } catch (Exception e) {
                Log.e("Error", "image download error");
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not decoding worked, and a failure to close is
                // ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            mDialog.dismiss();
            return results;
        }

        protected void onPostExecute(String result) {
            // Null, or any result without "true", counts as a failure.
            if(result != null && result.contains("true")) {
                Toast.makeText(getApplicationContext(), "Image saved to Gallery",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
