/*
 * Keeps process-wide state for the app: a Volley request queue built lazily, a set of static JSON
 * caches, and flags for which chat screen was last resumed. Screens fill and read the caches
 * through paired static setters and getters. onCreate stores the instance and registers the
 * application for activity lifecycle callbacks, so getInstance returns non-null only after the
 * platform has created the application. The caches are plain static references. Whatever a setter
 * stores is what every later getter returns until it is replaced. Network callers reach the queue
 * through getInstance().addToRequestQueue.
 */
package com.evlevan.dot.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DrChatList;
import com.evlevan.dot.Patient.PatChatting;
import com.evlevan.dot.Patient.PharmacyLabChatting;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only onActivityResumed does work among the lifecycle callbacks; the others are empty. The
 * foreground flags therefore describe the most recently resumed activity, even after that activity
 * pauses or stops.
 */
public class PregAppApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Tag given to requests that are queued without an explicit tag, so cancelPendingRequests(TAG)
     * cancels all of them at once.
     */
    public static final String TAG = PregAppApplication.class
            .getSimpleName();

    /**
     * Created on the first getRequestQueue call, not in onCreate. It stays null until then, which
     * is why cancelPendingRequests checks it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Set in onCreate. It is static so that classes without a Context, such as SessionTimeout, can
     * reach the request queue.
     */
    private static PregAppApplication mInstance;

    /**
     * SessionTimeout stores the data.patients object of the patient profile reply here. The
     * listener reads appointments, firstName, patientId and emailId from it.
     */
    private static JSONObject patientProfileDetails;

    private static JSONObject patProfileDetails;

    private static JSONObject patProfileCompleteDetails;

    private static JSONArray patAppointmentsData;

    private static JSONArray labModuleUploadedData;

    /**
     * SessionTimeout stores the data object of the provider profile reply here. That object is
     * expected to contain provider.employee.
     */
    private static JSONObject doctorProfileDetails;

    private static JSONObject doctorSupportProfileDetails;

    private static JSONObject companionTypeData;

    private static JSONObject companionMemData;

    private static JSONObject relationshipType;


    private static JSONArray patientsData;

    private static JSONArray groupsData;

    private static JSONArray patPackageOfferDetails;

    private static JSONArray groupsMembersData;



    private static JSONArray vitalsData;

    private static JSONArray prescriptionsData;

    private static JSONArray historyData;

    private static JSONArray labOrdersData;

    private static JSONArray attachmentLabs;
    private static JSONArray attachments;
    private static JSONArray advertisement;

    /**
     * The five flags are recomputed together on every onActivityResumed. They are instance fields,
     * so callers read them through getInstance() and the non-static getters.
     */
    boolean activityInForegroundPat;
    boolean activityInForegroundDoctor;
    boolean activityInForegroundDoctorChatList;
    boolean activityInForegroundLab;
    boolean activityInForegroundPharmacy;
    /**
     * Static, and changed only by activityResumed and activityPaused. No lifecycle callback in
     * this class touches it, so callers must invoke those two methods themselves.
     */
    static boolean activityVisible;
    /**
     * Both start null. They are overwritten only when a chat screen resumes, so they keep their
     * previous value while other screens are shown.
     */
    String opId = null;
    String patientId = null;

    public static JSONArray getPatPackageOfferDetails() {
        return patPackageOfferDetails;
    }

    public static void setPatPackageOfferDetails(JSONArray patPackageOfferDetails) {
        PregAppApplication.patPackageOfferDetails = patPackageOfferDetails;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any getInstance call, because SessionTimeout and other callers reach the
        // queue through this static reference.
        mInstance = this;
        // Subscribes this object to lifecycle events of every activity in the process, which is
        // what feeds onActivityResumed.
        registerActivityLifecycleCallbacks(this);

    }

    public static synchronized PregAppApplication getInstance() {
        return mInstance;
    }

    /**
     * Builds the queue once, on first use, from the application context, so the queue is not tied
     * to any single activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * The tag lets a later cancelPendingRequests call with the same tag cancel this request; a
     * null tag also falls back to TAG. Unlike the one-argument overload, it leaves the request's
     * own retry policy unchanged.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Always tags with TAG. It then replaces the retry policy with an initial timeout of 0 ms plus
     * Volley's default retry count and backoff multiplier.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
        req.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Cancels every queued or in-flight request whose tag equals the given object. It does nothing
     * if the queue was never created.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    public static JSONObject getPatProfileCompleteDetails() {
        return patProfileCompleteDetails;
    }

    public static void setPatProfileCompleteDetails(JSONObject patProfileCompleteDetails) {
        PregAppApplication.patProfileCompleteDetails = patProfileCompleteDetails;
    }

    public static JSONObject getDoctorSupportProfileDetails() {
        return doctorSupportProfileDetails;
    }

    public static void setDoctorSupportProfileDetails(JSONObject doctorSupportProfileDetails) {
        PregAppApplication.doctorSupportProfileDetails = doctorSupportProfileDetails;
    }

    public static JSONObject getCompanionMemData() {
        return companionMemData;
    }

    public static void setCompanionMemData(JSONObject companionMemData) {
        PregAppApplication.companionMemData = companionMemData;
    }

    public static JSONObject getRelationshipType() {
        return relationshipType;
    }

    public static void setRelationshipType(JSONObject relationshipType) {
        PregAppApplication.relationshipType = relationshipType;
    }

    public static JSONArray getPatientsData() {
        return patientsData;
    }

    public static void setPatientsData(JSONArray patientsData) {
        PregAppApplication.patientsData = patientsData;
    }


    public static JSONArray getGroupsData() {
        return groupsData;
    }

    public static void setGroupsData(JSONArray groupsData) {
        PregAppApplication.groupsData = groupsData;
    }

    public static JSONArray getGroupsMembersData() {
        return groupsMembersData;
    }

    public static void setGroupsMembersData(JSONArray groupsMembersData) {
        PregAppApplication.groupsMembersData = groupsMembersData;
    }

    public static JSONObject getCompanionTypeData() {
        return companionTypeData;
    }

    public static void setCompanionTypeData(JSONObject companionTypeData) {
        PregAppApplication.companionTypeData = companionTypeData;
    }

    public static JSONArray getAttachmentLabs() {
        return attachmentLabs;
    }

    public static void setAttachmentLabs(JSONArray attachmentLabs) {
        PregAppApplication.attachmentLabs = attachmentLabs;
    }

    public static JSONArray getAdvertisement() {
        return advertisement;
    }

    public static void setAdvertisement(JSONArray advertisement) {
        PregAppApplication.advertisement = advertisement;
    }

    public static JSONArray getAttachments() {
        return attachments;
    }

    public static void setAttachments(JSONArray attachments) {
        PregAppApplication.attachments = attachments;
    }

    public static JSONObject getPatientProfileDetails() {
        return patientProfileDetails;
    }

    public static void setPatientProfileDetails(JSONObject patientProfileDetails) {
        PregAppApplication.patientProfileDetails = patientProfileDetails;
    }

    public static JSONObject getDoctorProfileDetails() {
        return doctorProfileDetails;
    }

    public static void setDoctorProfileDetails(JSONObject doctorProfileDetails) {
        PregAppApplication.doctorProfileDetails = doctorProfileDetails;
    }

    public static JSONArray getVitalsData() {
        return vitalsData;
    }

    public static void setVitalsData(JSONArray vitalsData) {
        PregAppApplication.vitalsData = vitalsData;
    }

    public static JSONArray getPrescriptionsData() {
        return prescriptionsData;
    }

    public static void setPrescriptionsData(JSONArray prescriptionsData) {
        PregAppApplication.prescriptionsData = prescriptionsData;
    }

    public static JSONArray getHistoryData() {
        return historyData;
    }

    public static void setHistoryData(JSONArray historyData) {
        PregAppApplication.historyData = historyData;
    }

    public static JSONArray getLabOrdersData() {
        return labOrdersData;
    }

    public static void setLabOrdersData(JSONArray labOrdersData) {
        PregAppApplication.labOrdersData = labOrdersData;
    }

    /**
     * This setter stands apart from its getter, getPatAppointmentsData, but both share the same
     * static field.
     */
    public static void setPatAppointmentsData(JSONArray patAppointmentsData) {
        PregAppApplication.patAppointmentsData = patAppointmentsData;
    }

    public static JSONObject getPatProfileDetails() {
        return patProfileDetails;
    }

    public static void setPatProfileDetails(JSONObject patProfileDetails) {
        PregAppApplication.patProfileDetails = patProfileDetails;
    }

    public static JSONArray getLabModuleUploadedData() {
        return labModuleUploadedData;
    }

    public static void setLabModuleUploadedData(JSONArray labModuleUploadedData) {
        PregAppApplication.labModuleUploadedData = labModuleUploadedData;
    }

    public static JSONArray getPatAppointmentsData() {
        return patAppointmentsData;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {


    }

    /**
     * Each flag is assigned rather than combined, so resuming any screen clears the flags of every
     * other screen. Example: resuming DrChatList sets only activityInForegroundDoctorChatList true
     * and the other four false. A PharmacyLabChatting screen sets both the lab flag and the
     * pharmacy flag.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        activityInForegroundPat = activity instanceof PatChatting;
        activityInForegroundDoctor = activity instanceof DoctorChatting;
        activityInForegroundDoctorChatList = activity instanceof DrChatList;
        activityInForegroundLab = activity instanceof PharmacyLabChatting;
        activityInForegroundPharmacy = activity instanceof PharmacyLabChatting;

        if (activityInForegroundLab) {
            PharmacyLabChatting pharmacyLabChatting = new PharmacyLabChatting();
            patientId = pharmacyLabChatting.patientId;
        }
        if (activityInForegroundPharmacy) {
            PharmacyLabChatting pharmacyLabChatting = new PharmacyLabChatting();
            opId = pharmacyLabChatting.patientId;
        }
        if (activityInForegroundPat) {
            PatChatting patChatting = new PatChatting();
            opId = patChatting.patientOPID;
        }
        if (activityInForegroundDoctor) {
            DoctorChatting doctorChatting = new DoctorChatting();
            opId = doctorChatting.patientOPID;
        }
        isActivityInForegroundPat();
        getForegroundChatOpId();
        isActivityInForegroundDoctor();
        isActivityInForegroundDoctorChatList();

    }

    /**
     * Reflects only the last activityResumed or activityPaused call, and is false until
     * activityResumed is first called.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public boolean isActivityInForegroundLab() {
        return activityInForegroundLab;
    }

    public boolean isActivityInForegroundPharmacy() {
        return activityInForegroundPharmacy;
    }

    public boolean isActivityInForegroundPat() {
        return activityInForegroundPat;
    }

    /**
     * Returns the opId captured in onActivityResumed, or null if no chat screen has resumed since
     * the process started.
     */
    public String getForegroundChatOpId() {
        return opId;
    }

    public boolean isActivityInForegroundDoctor() {
        return activityInForegroundDoctor;
    }

    public boolean isActivityInForegroundDoctorChatList() {
        return activityInForegroundDoctorChatList;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Patient OP id shared across screens. It is null until setPatientOPID is called, and being
     * public it can also be written directly.
     */
    public static String patientOPID;

    public static String getPatientOPID() {
        return patientOPID;
    }

    public static void setPatientOPID(String patientOPID) {
        PregAppApplication.patientOPID = patientOPID;
    }


    /**
     * Patient id shared process-wide in the same way, null until setPatientIdEmr is called.
     */
    public static String patientIdEmr;

    public static String getPatientIdEmr() {
        return patientIdEmr;
    }

    public static void setPatientIdEmr(String patientIdEmr) {
        PregAppApplication.patientIdEmr = patientIdEmr;
    }

    /**
     * False until setIsDoctorSelected is called. Being public and static, it can also be written
     * directly by any class.
     */
    public static boolean isDoctorSelected;

    public static boolean getIsDoctorSelected() {
        return isDoctorSelected;
    }

    public static void setIsDoctorSelected(boolean isDoctorSelected) {
        PregAppApplication.isDoctorSelected = isDoctorSelected;
    }
}
