/*
 * Plays a video whose URI arrives in the "File" extra, shows the optional "FileName" extra as a
 * title and adds system media controls. Playback starts once the player reports it is prepared. It
 * is paused when the screen goes to the background and stopped when the activity is destroyed.
 */
package com.evlevan.dot.services;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.dot.R;

public class NotifPlayerActivity extends AppCompatActivity {
    VideoView videoView;
    TextView fileNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_player);
        videoView = (VideoView) findViewById(R.id.notif_video_view);
        fileNameText = (TextView) findViewById(R.id.notif_file_name);

        String file = getIntent().getStringExtra("File");
        String fileName = getIntent().getStringExtra("FileName");
        if (fileName != null) {
            fileNameText.setText(fileName);
        }
        // With no file there is nothing to play, so a toast is shown and the screen closes before
        // any player setup.
        if (file == null) {
            Toast.makeText(this, "No file to play", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the controls over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(file));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // show(0) keeps the controls up until they are hidden, instead of letting them
                // time out.
                mediaController.show(0);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(NotifPlayerActivity.this, "Cannot play this file", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the toast is the only notice.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only playing video is paused; a failed or finished player is left alone.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the media player before the activity goes away.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
