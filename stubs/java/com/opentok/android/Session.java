// Stand-in for the OpenTok Android SDK Session: sessions with the same id in this process see each other's streams.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are unused; sessions are matched only by id within this process.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private final List<Stream> published = new ArrayList<>();
    private SessionListener sessionListener;
    private boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /**
     * The token is not checked; joining adds this session to the in-process registry and replays
     * the streams already published there, and a repeat call while connected does nothing.
     */
    public void connect(String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                List<Stream> existing = new ArrayList<>();
                synchronized (CONNECTED) {
                    List<Session> others = CONNECTED.get(sessionId);
                    if (others == null) {
                        others = new ArrayList<>();
                        CONNECTED.put(sessionId, others);
                    }
                    for (Session other : others) {
                        existing.addAll(other.published);
                    }
                    others.add(Session.this);
                    connected = true;
                }
                if (sessionListener != null) {
                    sessionListener.onConnected(Session.this);
                    for (Stream stream : existing) {
                        sessionListener.onStreamReceived(Session.this, stream);
                    }
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Session> others;
                final Stream stream;
                synchronized (CONNECTED) {
                    if (!connected) {
                        return;
                    }
                    stream = new Stream(Session.this, publisher);
                    published.add(stream);
                    others = othersLocked();
                }
                if (publisher.publisherListener != null) {
                    publisher.publisherListener.onStreamCreated(publisher, stream);
                }
                for (Session other : others) {
                    if (other.sessionListener != null) {
                        other.sessionListener.onStreamReceived(other, stream);
                    }
                }
            }
        });
    }

    /**
     * Succeeds only while both sessions are connected and the stream is still published; otherwise
     * the listener gets StreamNotFound, and no media ever flows.
     */
    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (subscriber.subscriberListener == null) {
                    return;
                }
                boolean live;
                synchronized (CONNECTED) {
                    live = connected && subscriber.stream.source.connected
                            && subscriber.stream.source.published.contains(subscriber.stream);
                }
                if (live) {
                    subscriber.subscriberListener.onConnected(subscriber);
                } else {
                    subscriber.subscriberListener.onError(subscriber, new OpentokError(
                            OpentokError.Domain.SubscriberErrorDomain,
                            OpentokError.ErrorCode.StreamNotFound,
                            "The stream is no longer published"));
                }
            }
        });
    }

    public void disconnect() {
        final List<Session> others;
        final List<Stream> dropped;
        synchronized (CONNECTED) {
            if (!connected) {
                return;
            }
            connected = false;
            List<Session> all = CONNECTED.get(sessionId);
            all.remove(this);
            if (all.isEmpty()) {
                CONNECTED.remove(sessionId);
            }
            others = othersLocked();
            dropped = new ArrayList<>(published);
            published.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Stream stream : dropped) {
                    if (stream.publisher.publisherListener != null) {
                        stream.publisher.publisherListener.onStreamDestroyed(stream.publisher, stream);
                    }
                    for (Session other : others) {
                        if (other.sessionListener != null) {
                            other.sessionListener.onStreamDropped(other, stream);
                        }
                    }
                }
                if (sessionListener != null) {
                    sessionListener.onDisconnected(Session.this);
                }
            }
        });
    }

    /**
     * Empty: there is no media to pause or resume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    private List<Session> othersLocked() {
        List<Session> others = new ArrayList<>();
        List<Session> all = CONNECTED.get(sessionId);
        if (all != null) {
            for (Session session : all) {
                if (session != this) {
                    others.add(session);
                }
            }
        }
        return others;
    }
}
