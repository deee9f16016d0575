/*
 * Reports whether location is usable: true only when the location service exists and either the
 * GPS or the network provider is enabled.
 */
package com.evlevan.dot.Enrollment;

import android.content.Context;
import android.location.LocationManager;

public class AppUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
