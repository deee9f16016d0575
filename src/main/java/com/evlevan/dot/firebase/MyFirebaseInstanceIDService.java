package com.evlevan.dot.firebase;

import android.util.Log;

public class MyFirebaseInstanceIDService {

    /**
     * Same text as the literal tag used in sendRegistrationToServer.
     */
    private static final String TAG = "MyFirebaseIIDService";
    private static String refreshedToken;

    private void sendRegistrationToServer(String token) {
        //You can implement this method to store the token on your server
        Log.d("MyFirebaseIIDService", "DevSendRegistration");

    }

}
