/*
 * Reports whether the device has an active, connected network by asking the system
 * ConnectivityManager. A missing service and no active network both read as offline. It does not
 * test whether any server can be reached.
 */
package com.evlevan.dot.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionDetector {
    private final Context context;

    public NetworkConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
