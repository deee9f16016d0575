// Stand-in for the OpenTok Android SDK Stream: a stream published by a Session of this process.
package com.opentok.android;

public class Stream {

    final Session source;
    final PublisherKit publisher;

    Stream(Session source, PublisherKit publisher) {
        this.source = source;
        this.publisher = publisher;
    }
}
