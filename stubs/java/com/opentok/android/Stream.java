// Stand-in for the OpenTok Android SDK Stream: a stream published by a Session of this process.
package com.opentok.android;

public class Stream {

    final Session source;
    final PublisherKit publisher;
    private final String streamId;

    Stream(Session source, PublisherKit publisher, String streamId) {
        this.source = source;
        this.publisher = publisher;
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}
