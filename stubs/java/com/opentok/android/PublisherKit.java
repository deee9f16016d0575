// Stand-in for the OpenTok Android SDK PublisherKit: holds its listener, a plain view and a renderer.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisherKit, Stream stream);

        void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

        void onError(PublisherKit publisherKit, OpentokError opentokError);
    }

    PublisherListener publisherListener;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    boolean publishAudio = true;

    PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /** Whether the microphone is sent; the stand-in carries no audio, so it only keeps the choice. */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }
}
