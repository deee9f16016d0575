/*
 * Builds ViewPager pages for ads that are either videos or images, chosen by each AdModel's
 * content type. A video page plays the file name as a URI in a looping VideoView, and any other
 * page hides the video and loads the picture with Glide. Each page's icon view switches the
 * device's music stream between muted and unmuted through the adapter-wide muted flag. MyTask
 * reads text from the address in d on a background thread and puts it in whichever view textView
 * holds when it finishes.
 */
package com.evlevan.dot.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evlevan.dot.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class AdViewPagerAdapterNew extends PagerAdapter {
    private ArrayList<AdModel> images;
    private LayoutInflater inflater;
    private Context context;
    Button closeadvertisement ;
    int millisec;
    boolean muted=false;
    /**
     * d is the address MyTask reads from; it has to hold a valid URL before the task runs, or the
     * catch branch shows the exception text.
     */
    String d;
    LinearLayout linearLayout;
    /**
     * Reassigned on every instantiateItem, so these refer to the page created last, not the page
     * on screen; the pager also builds neighbouring pages ahead of time.
     */
    TextView textView,icon;
    ViewPager advertisementStrip;
    private static int currentPage = 0;

    public AdViewPagerAdapterNew(Context context, ArrayList<AdModel> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.add_view, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.pregadds );
        final VideoView videoView = imageLayout.findViewById(R.id.videoview );
        textView = imageLayout.findViewById(R.id.textview );
        icon = imageLayout.findViewById(R.id.txticon);

        // Only these two exact type strings count as video; any other value, other video types
        // included, takes the image branch, and a null content type throws here.
        if(images.get(position).getContenttype().equals("video/mp4") || images.get(position).getContenttype().equals("video/x-ms-wmv")) {
            Uri uri = Uri.parse(images.get(position).getNewFileName());
            Log.d("video", "path " + images.get(position).getNewFileName());

            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // Looping can only be set in the prepared callback, because the MediaPlayer is handed
            // over once the URI has been prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }else {

            imageView.setVisibility(View.VISIBLE);
            // Image pages have nothing to mute, so the sound icon is hidden.
            icon.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            videoView.stopPlayback();
            videoView.resume();
            Glide.with(context).load(images.get(position).getNewFileName())
                    .into(imageView);
        }

        view.addView(imageLayout, 0);


        // Each tap flips muted and swaps the icon's bottom drawable (the fourth argument) between
        // the mute and sound images to match the new state.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // muted is one field for the whole adapter, so the mute state is shared by every
                // page rather than kept per video.
                if(muted == false) {
                    muted = true;
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, context.getResources()
                                    .getDrawable(R.mipmap.mute, null));
                    mute();
                }else {
                    muted = false;
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, context.getResources()
                                    .getDrawable(R.mipmap.sound, null));
                    unmute();
                }
            }
        });


        return imageLayout;
    }
    /**
     * Runs doInBackground on a worker thread and onPostExecute on the UI thread. After
     * doInBackground, result holds either the fetched text or an exception's string.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        String result;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(d);
                // openStream makes the network request, so this must stay off the UI thread, which
                // doInBackground provides.
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                try {
                String str="";
                String line = reader.readLine();
                while (line != null) {
                    // Line breaks are dropped while appending, so the lines "ab" and "cd" become
                    // "abcd".
                    str = String.format("%s%s", str, line);
                    line = reader.readLine();
                }
                result= str;
                Log.d("tryin "," " + result);
                } finally {
                    // The finally block closes the reader even when a read fails partway.
                    reader.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // On failure the exception's text becomes result, so the text view shows the error
                // instead of content.
                result = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, which is why the view is updated here rather
            // than in doInBackground.
            textView.setText(result);
            super.onPostExecute(aVoid);
        }
    }
    private void mute() {
        AudioManager audioManager;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean isMute = true;
        // This mutes the device-wide STREAM_MUSIC, not only this VideoView, so all music-stream
        // audio stays silent until unmute runs.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);

    }
    public void unmute(){
        AudioManager audioManager;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean isMute = false;
        // Clears the mute that mute() set on the same stream.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
    }
}
