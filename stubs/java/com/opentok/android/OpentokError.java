// Stand-in for the OpenTok Android SDK OpentokError.
package com.opentok.android;

public class OpentokError {

    /**
     * Only one domain and one code of the SDK's many.
     */
    public enum Domain {
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        StreamNotFound
    }

    private final Domain errorDomain;
    private final ErrorCode errorCode;
    private final String message;

    OpentokError(Domain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
