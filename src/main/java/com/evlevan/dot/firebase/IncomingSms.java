/*
 * Receives SMS Retriever broadcasts, pulls the one-time code out of a retrieved message and passes
 * it on as a local broadcast with action "otp" and extra "message". A timeout is only logged, and
 * other status codes are ignored.
 */
package com.evlevan.dot.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class IncomingSms extends BroadcastReceiver {
  // Get the object of SmsManager
  final SmsManager sms = SmsManager.getDefault();
  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    Log.d("IncomingSms","SMS Recieved");
    // This toast shows for every broadcast, before the action is checked.
    Toast.makeText(context,"SMS Recieved",Toast.LENGTH_SHORT).show();
    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
      bundle = intent.getExtras();
      Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);
      Log.d("IncomingSms", String.valueOf(status.getStatusCode()));
      switch (status.getStatusCode()) {
        case CommonStatusCodes.SUCCESS:
          // Get SMS message contents
          String oneTimeCode = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
          // The code follows "verification code is" and ends at the next period
          String[] otp = oneTimeCode.split("verification code is");
          // For example, "Your verification code is 4821. Valid for 5 minutes" splits to " 4821.
          // Valid for 5 minutes", and the text before the first period, trimmed, gives "4821". The
          // phrase must be present, since otp[1] is read without a length check.
          String newotp = otp[1].split("\\.")[0].trim();
          Toast.makeText(context,newotp,Toast.LENGTH_SHORT).show();
          Intent messageIntent = new Intent("otp");
          messageIntent.putExtra("message", newotp);

          Toast.makeText(context, "OTP is: " + newotp, Toast.LENGTH_SHORT).show();
          // Only receivers registered with LocalBroadcastManager for "otp" in this app get the
          // code.
          LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
          break;
        case CommonStatusCodes.TIMEOUT:
          // Waiting for SMS timed out
          Log.d("IncomingSms","SMS Timeout");
          break;
      }
    }
  }
}
