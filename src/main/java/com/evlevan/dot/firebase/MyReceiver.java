/*
 * Turns a push-delivered intent into screen launches. Every extra is first copied into fields, and
 * the screen is woken if it is off. Independent checks then each start an activity with NEW_TASK
 * and pass on a subset of the extras under the keys that screen expects. The checks run in a fixed
 * order (call, doctor or patient chat, lab chat, pharmacy chat or chat list, partner chat), and
 * none returns early, so one intent can start several screens. The fields are reassigned on each
 * onReceive and read only within that call.
 */
package com.evlevan.dot.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DrChatList;
import com.evlevan.dot.Patient.PatChatting;
import com.evlevan.dot.Patient.PharmacyLabChatting;
import com.evlevan.dot.labmodule.LabOrdersChatting;
import com.evlevan.dot.pharmacy.PharmacyChatting;

/**
 * Routes push-delivered intents. A callType extra opens CallingActivity, the "PatientChatActivity"
 * extra picks a chat screen, "ChatActivity" (a patient's message) opens the lab's or pharmacy's chat,
 * and "chatList" opens the doctor chat list. One intent can start both a call screen and a chat screen.
 */
public class MyReceiver extends WakefulBroadcastReceiver {

    /**
     * Each onReceive overwrites every field from the new intent, so a missing extra leaves null
     * rather than an older value.
     */
    String messageType;
    String redirectChatList;
    String opId;
    String doctorName;
    String doctorImage;
    String patientName;
    String patientImage;
    String callType;
    String telemedecineId;
    String name;
    String profilepic;
    String patientId;
    String doctorId;
    String pharmacy_lab_Name;
    String pharmacy_lab_ID;
    String pharmacy_lab_Type;
    String partnerChat;
    AlertDialog.Builder dialog;

    @Override
    public void onReceive(Context context, Intent intent) {



        // Selects the chat screen through the values "DoctorChat", "PatientChat", "LabChat" or
        // "PharmacyChat". Any other value opens no chat.
        messageType = intent.getStringExtra("PatientChatActivity");
        redirectChatList = intent.getStringExtra("chatList");
        opId = intent.getStringExtra("opId");
        doctorName = intent.getStringExtra("doctorName");
        doctorImage = intent.getStringExtra("doctorImage");
        patientName = intent.getStringExtra("patientName");
        patientImage = intent.getStringExtra("patientImage");
        callType = intent.getStringExtra("callType");
        telemedecineId = intent.getStringExtra("TeleMedicineId");
        name=intent.getStringExtra("Name");
        profilepic = intent.getStringExtra("profilePic");
        patientId = intent.getStringExtra("PatientId");
        doctorId = intent.getStringExtra("DoctorId");
        pharmacy_lab_Name=intent.getStringExtra("PHARMACY_LAB_NAME");
        pharmacy_lab_ID = intent.getStringExtra("PharmacyLabId");
        pharmacy_lab_Type = intent.getStringExtra("type");
        partnerChat = intent.getStringExtra("ChatActivity");

        Log.d("recivvv","is "+patientName);


        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        // Wake locks are taken only when the screen is off.
        if (!powerManager.isScreenOn()) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
            // keeps it lit briefly after the lock ends.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            // The timed acquire releases itself after 10000 ms (10 seconds), so no release call
            // follows.
            wakeLock.acquire(10000);
            // The partial lock keeps the CPU running for the same 10 seconds while the screens
            // launch.
            PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            cpuWakeLock.acquire(10000);
        }


        // Only callType decides whether the call screen starts. Its other extras are passed on
        // even when null.
        if (callType != null) {
            Intent callIntent = new Intent(context, CallingActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("TeleMedicineId", telemedecineId);
            callIntent.putExtra("callType", callType);
            callIntent.putExtra("Name", name);
            callIntent.putExtra("profilePic", profilepic);
            callIntent.putExtra("PatientId", patientId);
            callIntent.putExtra("opId",opId);
            context.startActivity(callIntent);
        }

        // "DoctorChat" opens the patient-side PatChatting and "PatientChat" opens the doctor-side
        // DoctorChatting, each with the ids of both parties.
        if (messageType != null && messageType.equals("DoctorChat")) {
           Intent doctorChatIntent = new Intent(context, PatChatting.class);
            doctorChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            doctorChatIntent.putExtra("opId",opId);
           doctorChatIntent.putExtra("doctorName",doctorName);
           doctorChatIntent.putExtra("doctorImage",doctorImage);
            doctorChatIntent.putExtra("PatientChatActivity",messageType);
            doctorChatIntent.putExtra("DoctorId",doctorId);
            doctorChatIntent.putExtra("PatientId",patientId);
            context.startActivity(doctorChatIntent);

        } else if (messageType != null && messageType.equals("PatientChat")) {


            Intent patientChatIntent = new Intent(context, DoctorChatting.class);
            patientChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            patientChatIntent.putExtra("opId",opId);
            patientChatIntent.putExtra("patientName",patientName);
            patientChatIntent.putExtra("patientImage",patientImage);
            patientChatIntent.putExtra("PatientChatActivity",messageType);
            patientChatIntent.putExtra("DoctorId",doctorId);
            patientChatIntent.putExtra("PatientId",patientId);
            // Only the doctor-side chat gets this flag.
            patientChatIntent.putExtra("BacktoChatlist", true);
            context.startActivity(patientChatIntent);

        }

         // This is a separate if, but messageType holds one value, so at most one of the four chat
         // branches runs.
         if (messageType != null && messageType.equals("LabChat")) {


            Intent labChatIntent = new Intent(context, PharmacyLabChatting.class);
            labChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            labChatIntent.putExtra("opId",opId);
            labChatIntent.putExtra("PHARMACY_LAB_NAME",pharmacy_lab_Name);
            labChatIntent.putExtra("PharmacyLabId",pharmacy_lab_ID);
            // Lab and pharmacy share PharmacyLabChatting. The messageType under
            // "LabPharmacyChatActivity" and the "type" extra tell them apart.
            labChatIntent.putExtra("LabPharmacyChatActivity",messageType);
            labChatIntent.putExtra("type",pharmacy_lab_Type);
             labChatIntent.putExtra("PatientId",patientId);
            context.startActivity(labChatIntent);

        }

        // The chat-list else-if below hangs off this if, so "chatList" opens DrChatList whenever
        // messageType is not "PharmacyChat". With "LabChat" and "chatList" both set, both screens
        // start.
        if (messageType != null && messageType.equals("PharmacyChat")) {


            Intent pharmacyChatIntent = new Intent(context, PharmacyLabChatting.class);
            pharmacyChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pharmacyChatIntent.putExtra("opId",opId);
            pharmacyChatIntent.putExtra("PHARMACY_LAB_NAME",pharmacy_lab_Name);
            pharmacyChatIntent.putExtra("PharmacyLabId",pharmacy_lab_ID);
            pharmacyChatIntent.putExtra("LabPharmacyChatActivity",messageType);
            pharmacyChatIntent.putExtra("type",pharmacy_lab_Type);
            pharmacyChatIntent.putExtra("PatientId",patientId);
            context.startActivity(pharmacyChatIntent);

        }


        else if (redirectChatList != null && redirectChatList.equals("chatList")) {

            Intent chatListIntent = new Intent(context, DrChatList.class);
            chatListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chatListIntent.putExtra("opId",opId);
            context.startActivity(chatListIntent);
            Log.i("MyReceiver","inside redirectChatList");
        }

        // A patient's message to a lab ("PatientLabChat") or a pharmacy ("PatientPharmacyChat").
        if (partnerChat != null && (partnerChat.equals("PatientLabChat") || partnerChat.equals("PatientPharmacyChat"))) {
            // "PatientLabChat" opens LabOrdersChatting and "PatientPharmacyChat" opens
            // PharmacyChatting, and any other value skips this block.
            Intent partnerChatIntent = new Intent(context, partnerChat.equals("PatientLabChat") ? LabOrdersChatting.class : PharmacyChatting.class);
            partnerChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            partnerChatIntent.putExtra("ChatActivity", partnerChat);
            // patId and patName come straight from the intent rather than from fields, and only
            // this branch passes them on.
            partnerChatIntent.putExtra("patId", intent.getStringExtra("patId"));
            partnerChatIntent.putExtra("patName", intent.getStringExtra("patName"));
            context.startActivity(partnerChatIntent);
        }
    }
}
