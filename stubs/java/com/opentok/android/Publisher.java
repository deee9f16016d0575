// Stand-in for the OpenTok Android SDK Publisher and its Builder.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;
        private boolean videoTrack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, videoTrack);
        }
    }

    private final boolean videoTrack;
    private boolean frontCamera = true;

    Publisher(Context context, boolean videoTrack) {
        super(context);
        this.videoTrack = videoTrack;
    }

    /**
     * Only flips a flag; no camera is opened or switched.
     */
    public void swapCamera() {
        if (videoTrack) {
            frontCamera = !frontCamera;
        }
    }
}
