/*
 * Holds the app's server endpoints as string constants, with no methods and no other state.
 * Entries come in two forms: full URLs that already begin with the BASE_URL text, and relative
 * paths starting with "/" that have no host, so a host prefix must go in front. Many entries end
 * in "/", "=" or "?", so the string is only a prefix until an id, a query value or more parameters
 * are appended. Several names hold the very same string, so the name alone does not tell which
 * request a string selects.
 */
package com.evlevan.dot.services;

public class ServerRequests {


    //Client URL
    public static final String BASE_URL = "https://api.example/dot";

    public static final String sendLoginOTP = "/api/sendOtp";
    public static final String Login = "/appLogin";
    /**
     * The trailing "/" makes this a prefix whose last path segment is supplied by the caller, for
     * example VerifyOtp + "123" gives "/api/activateSMS/123"; ResendOtp follows the same pattern.
     */
    public static final String VerifyOtp  = "/api/activateSMS/";
    public static final String ResendOtp  = "/api/resendSMS/";
    public static final String LOGOUT = "/appLogout";
    public static final String UploadPatientProfilePic  = "/api/patient/upload";

    // Doctor
    public static final String AcceptPatientRequests = "/api/provider/request/";
    public static final String LoginValidation = "https://api.example/dot/loginValid";
    public static final String LoginCheck = "https://api.example/dot/loginCheck";
    public static final String DoctorRegistration = "/api/provider/create";
    public static final String PatientRegistration = "/api/patient/create";
    /**
     * DoctorSettingsHospitalList holds this same path, so both names resolve to one endpoint
     * string.
     */
    public static final String DoctorProfileSettings = "/api/provider/doctorProfile";
    /**
     * Ends in "/", so a patient identifier is appended as the final path segment, as with
     * getDoctorAcademicDetails and ProviderImages below.
     */
    public static final String GetPatientProfile = "/api/provider/patient/";
    public static final String NotificationsList = "/api/patient/notifList";
    public static final String DoctorProfile = "/api/provider/profile";
    public static final String ProviderProfessionalUpload  = "/api/provider/professional";
    public static final String ProviderAcademicsUpload  = "/api/provider/academics";
    public static final String ProviderPersonalUpload  = "/api/provider/personal";
    public static final String ProviderImagesUpload  = "/api/provider/profileImagesUpload";
    public static final String getDoctorAcademicDetails = "/api/provider/personalDetails/";
    public static final String ProviderImages  = "/api/provider/profileImages/";
    public static final String DoctorSettingsHospitalList  = "/api/provider/doctorProfile";
    public static final String SearchPatient = "/api/provider/patients";


    //Forgot Password
    public static final String ForgotPassword  = "/api/forgot";

    // Doctor Registration
    public static final String getCountries = "https://api.example/dot/api/provider/create";
    /**
     * Relative, while getCountries above and getHospitalNames below are absolute; those two are
     * identical to each other and to DoctorRegistration written out in full.
     */
    public static final String getStates = "/api/states";
    /**
     * Prefix for a trailing path segment; the value appended after "/admData/cities/" picks the
     * cities returned.
     */
    public static final String getCities = "/admData/cities/";
    public static final String getHospitalNames = "https://api.example/dot/api/provider/create";


    // Dr Registration
    public static final String DrReggetStates = "https://api.example/dot/admData/states/";


    // Edit doctor profile details
    public static final String EditDoctorProfile = "/api/provider/edit";
    /**
     * Ends in "?providerId=", so the provider id is appended directly, for example
     * DrAvailableDates + "7" gives "/api/patient/dates?providerId=7".
     */
    public static final String DrAvailableDates = "/api/patient/dates?providerId=";
    public static final String GetCompanionMemList = "/api/patient/getPatientsList";
    /**
     * Same string as GetAllEmrsData, DeleteEmrData, GetHistoryForm, SaveHistoryForm, SavingEmrData
     * and PostPatientNextAppointment; with one shared path, the request is told apart only by how
     * it is sent and what is appended.
     */
    public static final String Patient_GetAllEmrsData = "/api/encounter/op/";
    public static final String IsGameEligible = "/api/patient/isEligibleGame";
    /**
     * The score value is appended directly after "score=", for example PatientGame + "40" gives
     * "/api/patient/game?score=40".
     */
    public static final String PatientGame  = "/api/patient/game?score=";
    public static final String GetAllTIPSNEW  = "/api/testimonials/pageList";

    // Patient Support Flow
    public static final String PatientSupportRegistration = "/api/patient/support/create";
    public static final String CompanionRegistration = "/api/patient/patientSupportCreate";
    public static final String CompanionTypeList = "/api/getDetails";

    //PATIENT

    // Getting Doctor List Details
    public static final String getDoctorsList = "https://api.example/dot/api/patient/docList";
    /**
     * Identical to getDoctorsList, so the filter must travel as appended parameters or in the
     * request itself, not in this string.
     */
    public static final String getDoctorListFilter = "https://api.example/dot/api/patient/docList";
    public static final String CheckPatientWallet =  "/api/tele-medicine/check/";
    public static final String GetBalance  = "/api/patient/wallet/balance";
    /**
     * DisplayBabyStoreInfo holds the same "/api/hospital/" prefix.
     */
    public static final String DisplayHospitalsInfo = "/api/hospital/";
    public static final String DisplayBabyStoreInfo = "/api/hospital/";
    public static final String changeDoctor = "/api/tele-medicine/changeDoctor/";
    public static final String PatAppoointmentBookingPackage = "https://api.example/dot/api/provider/getPackage/";
    public static final String PaytmRequest = "https://api.example/dot/paytm/checksum";
    /**
     * Ends with "?", so query parameters follow directly as name=value pairs joined by "&".
     */
    public static final String ChatSend = "/chat?";
    public static final String ChatMessagesCount  = "/chat/messagesCount";
    public static final String DoctorChatList  = "/chat/chatList";
    public static final String WeeklyChat = "/chat/weeklyChat/";
    public static final String sendRatingPatient = "/api/patient/rating";


    /**
     * These four fields are not final, so any class can reassign them at runtime; the final
     * literal constants, by contrast, are compile-time constants copied into calling classes, so
     * editing one of those requires recompiling its callers.
     */
    public  static String getTimeSlots = "https://api.example/dot/api/tele-medicine/getTimeSlots";
    public  static String doctorCheckUnAvailableNotifications = "/api/provider/doctorUnAvailableNotifications";
    public  static String doctorCheckAvailableValidations = "/api/provider/doctorAvailableValidations";
    public  static String uploadfamilymemberPic = "/api/patient/uploadPatientImage?patientId=";
    public static final String PatAppoointmenChargesTypes = "https://api.example/dot/api/patient/serviceCharges/";
    public static final String DrPushNotifications = "https://api.example/dot/api/provider/notifList";

    public static final String NotificationAfterLogin = "/api/patient/notif";



    public static final String Advertisement = "/api/ads";
    public static final String AffiliatedNearByHospitalPdf  = "/api/form/";
    public static final String AffiliatedNearByLabPdf  = "/api/labform/";
    public static final String AffiliatedNearByPharmPdf  = "/api/pharmform/";
    public static final String AdminNotificationsList  = "/api/patient/notifsList";



    public static final String NearByHospitals = "/api/hospitals/pageList";
    public static final String SearchNearByHospitals = "/api/nearbyHospitals";
    /**
     * The mobile number is appended after "mobile="; PatientRefer and DoctorSupportReferralPat use
     * the same suffix on different bases, and any "+" in a number must be percent-encoded to
     * survive as a query value.
     */
    public static final String DocRefer = "/api/provider/saveReferral?mobile=";
    public static final String PatientWeeklyData = "/api/patient/weeklyData";
    public static final String getStatus = "https://api.example/dot/api/patient/getStatus";

    public static final  String PatientData = "/api/patient/patientdata";

    // Patient Self Refer
    public static final String PatientRefer = "/api/patient/saveReferral?mobile=";

    /**
     * Ends in "/", so a session or call identifier completes the path; the tele-medicine entries
     * that follow share this trailing-segment pattern.
     */
    public static final String VideoCalls_TokBoxsession = "/api/video/tokens/";
    public static final String VideoCall_Create = "/api/tele-medicine/create";
    public static final String MissedCallPushNotification  = "/api/tele-medicine/missed-notification/";
    public static final String VideoPushNotification  = "/api/tele-medicine/push-notification/";



    public static final String CallCompleted  = "/api/tele-medicine/callCompleted/";
    public static final String VideoCall_End  = "/api/tele-medicine/endVideoCall/";
    public static final String SubscriberConnected = "/api/tele-medicine/videoCallCharges/";
    public static final String DoctorAvailableSave = "/api/provider/doctorAvailableEdit";
    public static final String DoctorUnAvailableSave  = "/api/provider/doctorUnAvailableEdit";
    public static final String DoctorUnavailableSaveSettings = "/api/provider/doctorEdit";
    public static final String ChangePassword = "/api/changePassword";
    public static final String DoctorSupportProfile  = "https://api.example/dot/api/providerSupport/profile";
    /**
     * The providerSupport entries are all absolute; DoctorSupportProfile and
     * DoctorSupportHospitalList are identical strings.
     */
    public static final String DoctorSupportVitalsList  = "https://api.example/dot/api/providerSupport/op/vitalSign/";
    public static final String DoctorSupportPrescriptionGet  = "https://api.example/dot/api/providerSupport/op/file/";
    public static final String DoctorSupportVitalsSaving  = "https://api.example/dot/api/providerSupport/op/";
    /**
     * The op id follows "opId=" directly, for example appending "15" gives
     * ".../op/report?opId=15".
     */
    public static final String DoctorSupportPrescriptionPost  = "https://api.example/dot/api/providerSupport/op/report?opId=";
    public static final String DoctorSupportHospitalList  = "https://api.example/dot/api/providerSupport/profile";
    public static final String DoctorSupportEditProfile  = "https://api.example/dot/api/providerSupport/edit";
    public static final String DoctorSupportReferralPat  = "https://api.example/dot/api/providerSupport/saveReferral?mobile=";

    public static final String PatientProfile  = "/api/patient/profile";
    public static final String EditPatientProfile  = "/api/patient/edit";
    public static final String uploadLabOrderToLabs  = "https://api.example/dot/api/encounter/op/lab/";
    public static final String uploadPrescrptionToPhramcy  = "https://api.example/dot/api/encounter/op/presc/";
    public static final String LabUploadtoCompltedOrders  = "https://api.example/dot/api/lab/report/";
    public static final String PharmacyLabVoiceCall = "/api/tele-medicine/callCreate";
    /**
     * The group name goes straight after "groupName="; under URL rules a name containing spaces,
     * "&" or "=" must be percent-encoded first or it would split into extra parameters.
     */
    public static final String CreateGroup  = "https://api.example/dot/api/patient/saveGroup?groupName=";
    /**
     * The Paytm entries are absolute and end in an id parameter, patientId here and in
     * PaytmWebview, providerId in PaytmWebviewDoctor.
     */
    public static final String OffersPackagePaytm  = "https://api.example/dot/packagePaytm?patientId=";
    public static final String PaytmWebview  = "https://api.example/dot/paytmCheck?patientId=";
    public static final String PaytmWebviewDoctor  = "https://api.example/dot/docPaytmCheck?providerId=";
    public static final String UploadDoctorProfilePic  = "/api/provider/upload";
    /**
     * Search text is appended after "labName="; getAllDrugsList, getPerOralList and
     * getQuestionsList work the same way and need the same percent-encoding of free text.
     */
    public static final String getLabs = "/admData/labs?labName=";
    public static final String SaveVitals = "";
    public static final String Transactions = "/api/patient/transactions";
    /**
     * Shares "/api/encounter/op/" with Patient_GetAllEmrsData and the other encounter entries;
     * GetEmrSeperately, DeleteEmrDataNewAPI, getImageFilesNew and SavingEmrOnlyHistory share
     * "/api/encounter/opDetails/" instead.
     */
    public static final String GetAllEmrsData = "/api/encounter/op/";
    public static final String GetEmrSeperately = "/api/encounter/opDetails/";
    public static final String DeleteEmrData = "/api/encounter/op/";
    public static final String DeleteEmrDataNewAPI = "/api/encounter/opDetails/";
    public static final String UploadPrescriptionLab = "/api/provider/report/";
    public static final String GetHistoryForm  = "/api/encounter/op/";
    public static final String SaveHistoryForm  = "/api/encounter/op/";
    /**
     * The unique id is appended after "uniqueId="; ValidateUniqueId uses the same suffix on a
     * different path.
     */
    public static final String GetUniqueIdDetails  = "/api/lab/details?uniqueId=";
    public static final String GetAllTIPS = "/api/tips/pageList";
    public static final String BookAppointment = "https://api.example/dot/api/tele-medicine/book";
    public static final String AppointmentStatus = "https://api.example/dot/api/tele-medicine/";
    public static final String GettingMissedCallsList = "/api/tele-medicine/callInfo/";
    public static final String changeHospital = "/api/patient/changeHospital";
    public static final String getDosagesList = "/admData/dosages";
    public static final String getAllDrugsList = "/admData/drugs?drugName=";
    public static final String getPerOralList = "/admData/perOral?perOral=";
    /**
     * The paged list entries end in "pageNumber=", so the page to fetch is appended, for example
     * appending "2" gives "...pageList?pageNumber=2"; the received and completed lab and pharmacy
     * lists all follow this form.
     */
    public static final String RecievedPharmacyOrdersList = "https://api.example/dot/api/pharm/presc/received/pageList?pageNumber=";
    public static final String RecievedPharmacyOrdersimgList = "https://api.example/dot/api/pharm/prescImages/received/pageList?pageNumber=";
    public static final String PharmacyUploadtoCompltedOrders  = "https://api.example/dot/api/pharm/report/";
    public static final String PharmacyNotificationsList = "https://api.example/dot/api/pharm/notif/pageList?pageNumber=";
    public static final String getPharmacyProfile  = "https://api.example/dot/api/pharm/profile";
    public static final String EditPharmacyProfile  = "https://api.example/dot/api/pharm/edit";
    public static final String RecievedLabsOrdersList = "https://api.example/dot/api/lab/orders/received/pageList?pageNumber=";
    public static final String RecievedLabsOrdersimgList = "https://api.example/dot/api/lab/ordersImages/received/pageList?pageNumber=";
    public static final String LabNotificationsList = "https://api.example/dot/api/lab/notif/pageList?pageNumber=";
    public static final String AddNewHospital  = "/api/lab/create";
    public static final String AddNewLab  = "/api/lab/createLab";
    public static final String AddNewPharmacy  = "/api/lab/createPharm";
    public static final String SearchNearByLabs  = "/api/nearbyLabs";
    public static final String SearchNearByPharmacies  = "/api/nearbyPharms";
    public static final String SearchNearByBabyStores  = "/api/nearbyBabystores";
    public static final String ValidateUniqueId   = "/api/lab/validate?uniqueId=";
    public static final String CompletedLabsOrdersList = "https://api.example/dot/api/lab/orders/completed/pageList?pageNumber=";
    public static final String CompletedLabsOrdersimgList = "https://api.example/dot/api/lab/ordersImages/completed/pageList?pageNumber=";
    public static final String CompletedPharmacyOrdersList = "https://api.example/dot/api/pharm/presc/completed/pageList?pageNumber=";
    public static final String CompletedPharmacyOrdersimgList = "https://api.example/dot/api/pharm/prescImages/completed/pageList?pageNumber=";
    public static final String NearByDoctors = "/api/provider/nearbyDoctors";
    public static final String GetAllNotes  = "/api/patient/notesList";
    public static final String DeleteNotes  = "/api/patient/deleteNotes/";
    public static final String CreateNotes = "/api/patient/notes";
    public static final String getImageFiles = "/api/encounter/op/file/";
    public static final String getImageFilesNew = "/api/encounter/opDetails/";
    public static final String SavingEmrData =  "/api/encounter/op/";
    public static final String SavingEmrOnlyHistory =  "/api/encounter/opDetails/";
    public static final String getRatingDoctor =  "/api/provider/ratings";
    public static final String PatientReferStatus = "/api/patient/getReferralStatus?mobile=";
    public static final String DocReferStatus  = "/api/provider/getReferralStatus?mobile=";
    public static final String EmpanelledDocList =  "/api/provider/empanelledDoc";
    /**
     * The hospital id is appended after "hospitalId="; getPharmaciesList follows the same form.
     */
    public static final String getLabsList = "https://api.example/dot/api/lab/labList?hospitalId=";
    public static final String PostPatientNextAppointment  = "/api/encounter/op/";
    public static final String NearByBabyStores = "/api/babyStores/pageList";
    public static final String getPharmaciesList  = "https://api.example/dot/api/pharm/pharmacyList?hospitalId=";
    public static final String getLabProfile  = "https://api.example/dot/api/lab/profile";
    public static final String EditLabProfile = "https://api.example/dot/api/lab/edit";
    public static final String getVitalsList  = "/admData/vitals";
    public static final String getQuestionsList  = "/admData/questions?question=";
    public static final String ChangeUserType = "/api/patient/changeType";
    public static final String ChangeDoctor = "/api/patient/changeDoc";
    public static final String getAppointmentReasons = "https://api.example/dot/admData/apptReasons";
    public static final String getDoctorSpeciality = "/admData/specialities";
    public static final String SendBulkSMS = "/api/provider/bulksms";
    public static final String  getPatientRequests = "/api/provider/requests";
    /**
     * Each getbookings entry fixes its status in the query string, so an extra parameter must be
     * joined with "&", not "?"; getBookings carries no query and would take one starting with "?".
     */
    public static final String getbookingsActive = "https://api.example/dot/api/tele-medicine/bookings?status=active";
    public static final String getbookingsRejected  = "https://api.example/dot/api/tele-medicine/bookings?status=rejected";
    public static final String getbookingsCancelled = "https://api.example/dot/api/tele-medicine/bookings?status=cancelled";
    public static final String getbookingsExpired = "https://api.example/dot/api/tele-medicine/bookings?status=expired";
    public static final String getbookingsCallcompleted = "https://api.example/dot/api/tele-medicine/bookings?status=callcompleted";
    public static final String cancelAppointment = "https://api.example/dot/api/tele-medicine/cancel/";
    public static final String RescheduleAppointment = "https://api.example/dot/api/tele-medicine/reschedule";
    public static final String getBookings = "https://api.example/dot/api/tele-medicine/bookings";
    public static final String SubmitVideocallFeedback = "/api/tele-medicine/feedback";


    public static final String GETZodiacData  = "/api/patient/zodiacDate/";
    /**
     * These two already carry "?status=2", so any further parameter has to start with "&".
     */
    public static final String AvailablePatients_VideoCalls  = "/api/tele-medicine/teleAppointments-new?status=2";
    public static final String  Missed_VideoCalls = "/api/tele-medicine/missedCalls-new?status=2";

    /*
    * GET Revised charges
    * */
    public static final String GETPROAMOUNT  = "https://api.example/dot/getProAmount?";

    public static final String ZodiacData  = "/api/patient/zodiac";
    public static final String PatientsListSuperUser  = "/api/patient/patientsList/pageList";

    //FOR ADS
    public static final String AdvertisementCommon = "/api/ads/Common";

    //Ads
    public static final String AddsNewApi = "https://api.example/dot/api/getAds";

    /**
     * Absolute like SOS below, whereas AdminHelp between them is a relative prefix ending in "/".
     */
    public static final String PatientAdvancedRegistration = "https://api.example/dot/api/patient/link";
    public static final String AdminHelp = "/api/adminHelp/";
    public static final String SOS = "https://api.example/dot/api/patient/sos";
}
