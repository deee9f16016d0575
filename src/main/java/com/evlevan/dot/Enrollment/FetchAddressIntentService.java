/*
 * Reverse-geocodes a Location passed in an Intent and reports the outcome to the ResultReceiver
 * that arrives in the same Intent. onHandleIntent reads both extras and asks the platform Geocoder
 * for at most one address. It then hands deliverResultToReceiver either an error message with code
 * 1 or the joined address lines with code 0, and that method packs them into a Bundle. mReceiver
 * is set at the start of every intent and read by deliverResultToReceiver, so it must be assigned
 * before any result is sent.
 */
package com.evlevan.dot.Enrollment;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.evlevan.dot.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressIS";
    /**
     * Receiver for the intent being handled now; onHandleIntent replaces it on each call.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        // With no receiver there is nowhere to send a result, not even an error, so the intent is
        // dropped after logging.
        if((mReceiver = intent.getParcelableExtra("com.evlevan.dot.RECEIVER"))==null){
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent.getParcelableExtra("com.evlevan.dot.LOCATION_DATA_EXTRA");
        if(location == null){
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);
            deliverResultToReceiver(1, errorMessage,null);
            return;
        }

        // Address text comes back in the device's default locale.
        Geocoder geocoder =  new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try{
            // getFromLocation blocks until the lookup ends, which is acceptable here because
            // onHandleIntent runs on the worker thread; with a maximum of 1, only the first match
            // can be used.
            addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);

        }catch (IOException ioException){
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);

        }catch (IllegalArgumentException illegalArgumentException){
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }


        // A null or empty list covers both a caught exception and a lookup that found nothing; a
        // message set by a catch block is kept, and only when none was set does the no-address
        // text apply.
        if(addresses == null || addresses.size() == 0){
            if(errorMessage.isEmpty()){
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(1, errorMessage,null);
        }else{
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // getMaxAddressLineIndex() is the index of the last line, so it is included
            for(int i=0; i <= address.getMaxAddressLineIndex(); i++){
                addressFragments.add(address.getAddressLine(i));
            }

            // Lines are joined with the platform line separator, so an address whose last line
            // index is 2 gives three lines in one string.
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),addressFragments),address);
        }

    }

    /**
     * Puts message under the result key and sends it with resultCode (0 for success, 1 for failure
     * as called above); a non-null address also adds its sub-locality, locality, postal code and
     * first address line under separate keys. Any exception while building or sending is printed
     * and not rethrown, so the caller cannot tell whether delivery worked.
     */
    private void deliverResultToReceiver(int resultCode, String message,Address address) {

        try{
            Bundle bundle = new Bundle();
            bundle.putString("com.evlevan.dot.RESULT_DATA_KEY", message);

            // Failure results carry no address, only the message
            if (address != null) {
                String addressLine1 = address.getSubLocality();
                String addressLine2 = address.getLocality();
                String addressLine3 = address.getPostalCode();
                String addressLine4 = address.getAddressLine(0);
                bundle.putString("com.evlevan.dot.LOCATION_DATA_AREA", addressLine1);
                bundle.putString("com.evlevan.dot.LOCATION_DATA_CITY", addressLine2);
                bundle.putString("com.evlevan.dot.LOCATION_DATA_POSTAL", addressLine3);
                bundle.putString("com.evlevan.dot.LOCATION_DATA_STREET", addressLine4);
            }

            mReceiver.send(resultCode, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
