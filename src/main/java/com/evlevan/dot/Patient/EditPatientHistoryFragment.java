/*
 * Shows and edits a patient's medical history in seven sections. Physical disabilities, family
 * medical history, occupational details and social habits are kept as checkbox rows. Major
 * illnesses, major surgeries and drug allergies are kept as free-text rows. onCreateView binds the
 * views, hides the collapsible bodies and wires the toggles; onStart then calls
 * getHistoryFormData, which rebuilds the per-section lists and their RecyclerView adapters from
 * the formDetails endpoint. Each section's deleted-records label calls getDeleteData and its "Add"
 * label opens AddPatHistory; savePatientHistory posts one section and refetches on success,
 * submitForm validates before it, and ShowData copies a HistoryFormModel from the host intent into
 * the form. The section label strings are the shared key across all of this: they go into URLs and
 * intent extras and are matched against each response row's formDetails, so their exact spelling
 * and case matter.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.evlevan.dot.PatientAdapters.PatMedicalHistoryDrugsAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistoryFamilyHistoryAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistoryIllnessAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistoryOccuptionalAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistoryPhysicalDisaAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistorySocialhabitssAdapter;
import com.evlevan.dot.PatientAdapters.PatMedicalHistorySurgeryAdapter;
import com.evlevan.dot.PatientAdapters.PmrDeletedListsAdapter;
import com.evlevan.dot.PatientModels.HistoryFormModel;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment, whose showProgressDialog, dismissDialog and showToast are used around the
 * requests. getDeleteData, getHistoryFormData and savePatientHistory show the dialog before
 * queueing and dismiss it in both their success and error listeners. deleteRecord shows no dialog
 * at all.
 */
public class EditPatientHistoryFragment extends BaseFragment{

    /**
     * Inputs of the fixed first row of the surgery and illness sections. The validators and
     * savePatientHistory read row 0 from these fields, while later rows are looked up by id inside
     * each child of the row container.
     */
    EditText surgeries_info, surgeries_details, illness_info, illness_details;
    /**
     * The from and to views hold date text that savePatientHistory sends verbatim as fromDate and
     * toDate, so the server receives whatever format these views display.
     */
    TextView surgeries_from, surgeries_to, surgeries_add;
    TextView illness_from, illness_to, illness_add;
    /**
     * Scratch references for rows after the first, together with the view_ fields declared below.
     * The validators, savePatientHistory and ShowData rebind them on every loop pass, so after any
     * of those calls they point at the last row processed. Rely on them only inside the loop that
     * just set them.
     */
    TextView view_surgeries_from, view_surgeries_to;
    TextView view_illness_from, view_illness_to, viewnarcoticDate;
    RelativeLayout history_lay;
    LinearLayout surgeries_lay;
    EditText et_drug, drug_details;
    TextView drug_add;
    LinearLayout illness_sub_layout, drug_lay;
    /**
     * These are bound to the same ids as illness_from, illness_to, surgeries_from and
     * surgeries_to, so each pair names one view. For example, ShowData writes illness dates
     * through txt_illness_from and savePatientHistory reads them back through illness_from.
     */
    TextView txt_illness_from, txt_illness_to, txt_surgeries_from, txt_surgeries_to;
    EditText view_illness_info, view_illness_details, view_surgeries_info, view_surgeries_details;
    EditText view_drug_name, view_drug_details;
    Button close_illness, close_surgery, close_drug;
    private Button btn_save;
    private Button btn_edit;
    private String pickedDate;
    public static boolean chkfirst;
    final Calendar myCalendar = Calendar.getInstance();
    Calendar CalendarPost = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date;
    /**
     * One LinearLayoutManager per RecyclerView, because a layout manager can be attached to only
     * one RecyclerView at a time. Which manager goes to which list is fixed in onCreateView; the
     * numeric suffixes do not follow the order of the lists.
     */
    LinearLayoutManager linearLayoutManager, linearLayoutManager1, linearLayoutManager2, linearLayoutManager3, linearLayoutManager4, linearLayoutManager5, linearLayoutManager6, linearLayoutManager7, linearLayoutManager8, linearLayoutManager9, linearLayoutManager10, linearLayoutManager11, linearLayoutManager12, linearLayoutManager13, linearLayoutManager14;
    /**
     * Raw JSON of the "historyFormModel" intent extra. It is null when the activity was started
     * without that extra.
     */
    String historyFormJson;
    /**
     * Replaced in onCreateView by the Gson result, so the initializer's empty instance lasts only
     * until then. ShowData reads its flags and row lists.
     */
    HistoryFormModel historyFormModel = new HistoryFormModel();
    /**
     * patientId is inserted into every request URL. It is copied once in onCreateView, so a later
     * change of the selected patient takes effect only when the view is created again.
     */
    String patientOPID, patientId, loginType;
    String editType;
    /**
     * Form ids of row 0 in the illness, surgery and drug sections. savePatientHistory sends the id
     * as formId when it is non-null and sends 0 otherwise.
     */
    Long illnessformId, surgeryformId, drugformId, viewillnessformid, viewsurgeryformid, viewdrugformid;
    ArrayList<Long> illnessidLis = new ArrayList<>();
    ArrayList<Long> surgeryidList = new ArrayList<>();
    ArrayList<Long> drugsidList = new ArrayList<>();
    LinearLayout illnessedit_sublay, surgeryedit_sublay, drugsedit_sublay, blindness_sublay, dumbness_sublay, deafness_sublay, facial_sublay, cleftplate_sublay, stammering_sublay,
            handicappedhands_sublay, handicappedlegs_sublay, bentspine_sublay, smoking_sublay, alchol_sublay, narcotics_sublay, travelling_sublay, housewife_sublay,
            workingwomen_sublay, anykind_sublay, singlegenre_sublay, asthama_sublay, highcholosterol_sublay, hypertension_sublay,
            diabetes_sublay;
    private LinearLayout physicalDisabilitiesLayout;
    private LinearLayout majorIllnessLayout;
    private LinearLayout majorSurgeriesLayout;
    private LinearLayout drugAllergiesLayout;
    private LinearLayout familyHistoryLayout;
    private LinearLayout occupationalHabitsLayout;
    private LinearLayout socialHabitsLayout;
    ImageView physical_disabilities_expand, major_illness_expand, major_surgeries_expand, drug_allergies_expand,
            family_history_expand, occupational_habits_expand, social_habits_expand;
    TextView txtillnessname, txtillness_status, txtillness_time, txtsurgery_status,  txtdrugs_status,txtsurgery_time,txtdrugs_time,txtsurgeryname,txtdrugsname,
             txt_blindnessname, txt_deafnessname, txt_dumbnessname, txtfacial_disformations,txt_cleftplate,
            txt_stammerings,txt_handicalppedlegs ,txt_handicalppedhands , txt_bentname,txt_narcotic,txt_alcohol,txt_smoking,txt_travelling,
            txt_housewife , txt_workingwomen , txt_anykind,txt_singlegen,txt_asthama ,txt_highcholostr,txt_hypername ,txt_diabetes;
    TextView txtalcoholstatus, txtalcoholstime, txtanykindstatus, txtanykindtime, txtasthamastatus, txtasthamatime,
            txtbentstatus, txtbenttime, txtblindness, txtblindnesscheck, txtblindnessdate, txtcleftstatus, txtclefttime,
            txtdeafness, txtdeafnesscheck, txtdeafnessdate, txtdiabetestatus, txtdiabetetime, txtdumbness, txtdumbnesscheck,
            txtdumbnessdate, txtfacialstatus, txtfacialtime, txthandicappedhandstatus, txthandicappedhandtime,
            txthandicappedstatus, txthandicappedtime, txthighstatus, txthightime, txthousewifestatus, txthousewifetime,
            txthyperstatus, txthypertime, txtnarotismstatus, txtnarotismtime, txtsinglegenstatus, txtsinglegentime,
            txtsmokingstatus, txtsmokingtime, txtstammeringstatus, txtstammeringtime, txttravellingstatus, txttravellingtime,
            txtworkingstatus, txtworkingtime;
    TextView viewalcholoStatus, viewalcoholDate, viewalcoholname, viewanykindDate, viewanykindStatus, viewanykindname,
            viewasthamaDate, viewasthamaStatus, viewasthamaname, viewbentspineDate, viewbentspineStatus, viewbentspinename,
            viewblindnessDate, viewblindnessStatus, viewblindnessname, viewcleftplateDate, viewcleftplateStatus, viewcleftplatename,
            viewdeafnessDate, viewdeafnessStatus, viewdeafnessname, viewdiabetesDate, viewdiabetesname, viewdiabtesStatus,
            viewdrugs_status, viewdrugs_time, viewdrugsname, viewdumbnessDate, viewdumbnessStatus, viewdumbnessname,
            viewfacailname, viewfacialDate, viewfacialStatus, viewhandicappedDate, viewhandicappedStatus,
            viewhandicappedhandsDate, viewhandicappedhandsStatus, viewhandicappedhandsname, viewhandicappedname,
            viewhighDate, viewhighStatus, viewhighname, viewhouseStatus, viewhouseiwfeDate, viewhousename,
            viewhyperDate, viewhyperStatus, viewhypername, viewillness_status, viewillness_time, viewillnessname,
            viewnarcoticStatus, viewnarcoticname, viewsingleDate, viewsingleStatus, viewsinglename,
            viewsmokingDate, viewsmokingStatus, viewsmokingname, viewstammeringDate, viewstammeringStatus, viewstammeringname,
            viewsurgery_status, viewsurgery_time, viewsurgeryname, viewtravellingStatus, viewtravellingeDate, viewtravellingname,
            viewworkingDate, viewworkingStatus, viewworkingname;
    CheckBox blindness,deafness,dumbness,facial_disformation,cleft_plate,stammering,handicapped_legs,handicapped_hands,bent_spine,diabetes,
            hyper_tension,high_cholesterol,astham,single_gene_disorders,any_kind_of_cancers,working_women,house_wife,
            travelling_job,smoking,alcohol,narcotics;
    RecyclerView illnessadded_recy, surgeriesadded_recy, drugsadded_recy;
    LinearLayout  familyhistorymain, txt_occupationalmainlayout,
            txtphysical_disabilitiesLayout;
    TextView physicaldis_edit, majorillness_edit, majorsurgery_edit, drugs_edit, familyhistory_edit,
            occuptional_edit, socialhabit_edit;
    TextView illnessdelete;
    LinearLayout socialhabits_mainlay;
    /**
     * Shared by all seven deleted-record lists. getDeleteData assigns it a new adapter for each
     * matching row, so after a call it refers to the adapter of the last section parsed. Each
     * RecyclerView still keeps the instance that was set on it.
     */
    PmrDeletedListsAdapter pmrAdapter;
    /**
     * Adapters of the current rows, one per section. getHistoryFormData recreates them while
     * parsing and notifies the existing ones after clearing their lists. A null adapter means that
     * section has not been parsed since the fragment was created.
     */
    PatMedicalHistoryDrugsAdapter pmrDrugsAdapter;
    PatMedicalHistoryIllnessAdapter pmrHistoryAdapter;
    PatMedicalHistorySurgeryAdapter pmrnewAdapter;
    PatMedicalHistoryOccuptionalAdapter pmrOccuptionalAdapter;
    PatMedicalHistoryPhysicalDisaAdapter pmrPhysicalDisAdapter;
    PatMedicalHistoryFamilyHistoryAdapter pmrFamilyhistoryAdapter;
    PatMedicalHistorySocialhabitssAdapter pmrSocialAdapter;
    /**
     * Current rows of the three free-text sections, filled from medicalHistoryDetailsLog. The
     * adapters are built over these lists, and getHistoryFormData notifies the existing adapters
     * right after clearing the lists, before any rows are added.
     */
    private List<HistoryModel> majorIllnessListEdit = new ArrayList<>();
    private List<HistoryModel> majorSurgeriesListEdit = new ArrayList<>();
    private List<HistoryModel> drugAllergiesListEdit = new ArrayList<>();
    private List<HistoryModel> blindnessListEdit = new ArrayList<>();
    private List<HistoryModel> deafnessListEdit = new ArrayList<>();
    private List<HistoryModel> dumbnessListEdit = new ArrayList<>();
    private List<HistoryModel> facialListEdit = new ArrayList<>();
    private List<HistoryModel> cleftplateListEdit = new ArrayList<>();
    private List<HistoryModel> stammeringListEdit = new ArrayList<>();
    private List<HistoryModel> handicappedhandsListEdit = new ArrayList<>();
    private List<HistoryModel> handicappedlegsListEdit = new ArrayList<>();
    private List<HistoryModel> bentspineListEdit = new ArrayList<>();
    private List<HistoryModel> diabetesListEdit= new ArrayList<>();
    private List<HistoryModel> hypertensionListEdit= new ArrayList<>();
    private List<HistoryModel> highcholosterolListEdit= new ArrayList<>();
    private List<HistoryModel> asthamaListEdit= new ArrayList<>();
    private List<HistoryModel> singlegenreListEdit= new ArrayList<>();
    private List<HistoryModel> anykindListEdit= new ArrayList<>();
    private List<HistoryModel> workingwomenListEdit= new ArrayList<>();
    private List<HistoryModel> housewifeListEdit= new ArrayList<>();
    private List<HistoryModel> travellingjobListEdit= new ArrayList<>();
    private List<HistoryModel> smokingListEdit= new ArrayList<>();
    private List<HistoryModel> alcholoListEdit= new ArrayList<>();
    private List<HistoryModel> narcoticListEdit= new ArrayList<>();
     /**
      * Indexed by row position in savePatientHistory. Row i > 0 takes its formId from element i
      * when the list has more than i elements; otherwise the row is sent with formId 0.
      */
     private List<HistoryModel> majorIllnessList = new ArrayList<>();
    private List<HistoryModel> majorSurgeriesList = new ArrayList<>();
    private List<HistoryModel> drugAllergiesList = new ArrayList<>();
    /**
     * Deleted rows of the free-text sections, refilled by getDeleteData from
     * medicalHistoryDetailsLog. A successful fetch clears only the list of the section that was
     * asked for.
     */
    private List<HistoryModel> majorIllnessDeletedListEdit = new ArrayList<>();
    private List<HistoryModel> majorSurgeriesDeletedListEdit = new ArrayList<>();
    private List<HistoryModel> drugAllergiesDeletedListEdit = new ArrayList<>();
    TextView txt_familydeleted, txt_surgerydelted,txt_drugsdeleted,txt_physicaldeleted,txt_occuptionaldeleted,txt_socialdeleted;
    RecyclerView ilness_deltedrecy,surgery_deltedrecy,drugs_deltedrecy , familyhistory_deltedrecy ,
            physicaldisa_deltedrecy, occuptional_deltedrecy , socilahabits_deltedrecy,
            socilahabits_addedrecy , familyhistory_addedrecy ,
            physicaldisa_addedrecy, occuptional_addedrecy;
    /**
     * Deleted rows of the four checkbox sections, refilled by getDeleteData from
     * medicalHistoryLog; each row is one box together with its checked state.
     */
    private List<HistoryModel> familymedicalDeletedListEdit = new ArrayList<>();
    private List<HistoryModel> physicaldisaDeletedListEdit = new ArrayList<>();
    private List<HistoryModel> occuptionalDeletedListEdit = new ArrayList<>();
    private List<HistoryModel> socialhabitsDeletedListEdit = new ArrayList<>();
    /**
     * Current rows of the four checkbox sections. getHistoryFormData clears and refills them from
     * medicalHistoryLog on every refresh whose data array is non-empty.
     */
    private List<HistoryModel> familymedicalAddedListEdit = new ArrayList<>();
    private List<HistoryModel> physicaldisaAddedListEdit = new ArrayList<>();
    private List<HistoryModel> occuptionalAddedListEdit = new ArrayList<>();
    private List<HistoryModel> socialhabitsAddedListEdit = new ArrayList<>();
    LinearLayout mainillnessLay,mainsurgeryLay, mandrugLay, mainfamilyhistory,
            mainphysicalLay, mainoccuptionalLay, mainsocialhabitslay;
    /**
     * Save buttons, one per section. The only one the code changes is btn_physicalEditSave, which
     * savePatientHistory hides after any successful save, whichever section was saved.
     */
    Button btn_physicalEditSave,btn_majorillnessUpdate,btn_majorsurgeryUpdate,btn_drugsUpdate,btn_familyhistoryUpdate,btn_occuptionUpdate,btn_socailahabitsUpdate;
    TextView empty_txt;
    TextView teditView;

    /**
     * Public no-argument constructor, which the framework needs in order to recreate the fragment
     * from saved state.
     */
    public EditPatientHistoryFragment() {

    }
    /**
     * Binds every view, sets up the RecyclerViews and click handlers, and reads the patient id and
     * the form model. No history is fetched here; the fetch happens in onStart, which runs after
     * this method returns.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_add_patient_history, container, false);
        // Extras can exist without the historyFormModel key, in which case getStringExtra returns
        // null and historyFormJson stays null.
        if(getActivity().getIntent().getExtras()!= null)
        {
            historyFormJson = getActivity().getIntent().getStringExtra("historyFormModel");
            Log.d("test", "history model class values are :  "+historyFormJson);

        }
        else
        {
            // loginType is assigned only on this path, and what it gets is the literal text
            // "null". When extras are present it stays a Java null.
            loginType = "null";
        }
        // Mode 0 is MODE_PRIVATE. The patient is the one the records screen shows (self or a
        // member), whose id goes into every request URL built from it.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        // A static field of PatElectronicMedicalRecords, copied once here. If it is null, string
        // concatenation puts the text "null" into every request URL in its place.
        patientId = PatElectronicMedicalRecords.patientIDs;
        // opId defaults to null when the preference has never been written.
        patientOPID = sharedPreferences.getString("opId", null);
        Log.d("xid","id "+patientId);
        Gson gson1 = new Gson();
        // Gson returns null for a null input string. Without the extra, historyFormModel becomes
        // null, and ShowData, which dereferences it, must not be called in that state.
        historyFormModel = gson1.fromJson(historyFormJson, HistoryFormModel.class);

        // Several of these fields are bound to ids named after a different item; for example,
        // txtblindnesscheck holds R.id.txt_deafness and txtdumbnessdate holds R.id.txt_bent_spine.
        // When changing one of these views, trace it by the id rather than by the field name.
        txtblindness=(TextView)view.findViewById(R.id.txt_blindness);
        txtblindnesscheck =(TextView)view. findViewById(R.id.txt_deafness);
        txtblindnessdate = (TextView)view.findViewById(R.id.txt_dumbness);
        txtdeafnesscheck =(TextView)view. findViewById(R.id.txt_cleft_plate);
        txtdeafnessdate = (TextView)view.findViewById(R.id.txt_stammering);
        txtdumbnesscheck =(TextView)view. findViewById(R.id.txt_handicapped_hands);
        txtdumbnessdate = (TextView)view.findViewById(R.id.txt_bent_spine);
        txtfacialstatus =(TextView)view. findViewById(R.id.txt_facialstatus);
        txtfacialtime = (TextView)view.findViewById(R.id.txt_facialtime);
        txtcleftstatus =(TextView)view. findViewById(R.id.txt_cleftplatestatus);
        txtclefttime = (TextView)view.findViewById(R.id.txt_cleftplatetime);
        txtstammeringstatus =(TextView)view. findViewById(R.id.txt_stammeringstatus);
        txtstammeringtime = (TextView)view.findViewById(R.id.txt_stammeringtime);
        txthandicappedstatus =(TextView)view. findViewById(R.id.txt_handicappedstatus);
        txthandicappedtime = (TextView)view.findViewById(R.id.txt_handicappedtime);
        txthandicappedhandstatus=(TextView)view. findViewById(R.id.txt_handicapped_handsstatus);
        txthandicappedhandtime = (TextView)view.findViewById(R.id.txt_handicapped_handstime);
        txtbentstatus =(TextView)view. findViewById(R.id.txt_bent_spinestatus);
        txtbenttime = (TextView)view.findViewById(R.id.txt_bent_spinetime);
        txtsmokingstatus =(TextView)view. findViewById(R.id.txtsmokingstatus);
        txtsmokingtime = (TextView)view.findViewById(R.id.txtsmokingtime);
        txtalcoholstatus =(TextView)view. findViewById(R.id.txtalcoholstatus);
        txtalcoholstime = (TextView)view.findViewById(R.id.txtalcoholtime);
        txtnarotismstatus =(TextView)view. findViewById(R.id.txtnarcoticsstatus);
        txtnarotismtime = (TextView)view.findViewById(R.id.txtnarcoticstime);
        txtworkingstatus =(TextView)view. findViewById(R.id.txt_workingstatus);
        txtworkingtime = (TextView)view.findViewById(R.id.txt_workingtime);
        txthousewifestatus =(TextView)view. findViewById(R.id.txt_housestatus);
        txthousewifetime = (TextView)view.findViewById(R.id.txt_housetime);
        txttravellingstatus=(TextView)view. findViewById(R.id.txt_travellingstatus);
        txttravellingtime = (TextView)view.findViewById(R.id.txt_travellingtime);
        txtdiabetestatus=(TextView)view. findViewById(R.id.txt_diabetesstatus);
        txtdiabetetime = (TextView)view.findViewById(R.id.txt_diabetstime);
        txthyperstatus =(TextView)view. findViewById(R.id.txt_hyperstatus);
        txthypertime =(TextView)view. findViewById(R.id.txt_hypertime);
        txthighstatus=(TextView)view. findViewById(R.id.txt_highstatus);
        txthightime = (TextView)view.findViewById(R.id.txt_hightime);
        txtasthamastatus=(TextView)view. findViewById(R.id.txt_asthamastatus);
        txtasthamatime = (TextView)view.findViewById(R.id.txt_asthamatime);
        txtsinglegenstatus=(TextView)view. findViewById(R.id.txt_singlegenrstatus);
        txtsinglegentime = (TextView)view.findViewById(R.id.txt_singlegenrtime);
        txtanykindstatus=(TextView)view. findViewById(R.id.txt_anykindstatus);
        txtanykindtime=(TextView)view. findViewById(R.id.txt_anykindtime);

        empty_txt=(TextView)view.findViewById(R.id.empty_txt);
        teditView=(TextView)view.findViewById(R.id.txt_editnew);

        // history_lay is shown by getHistoryFormData as soon as a response reports success.
        history_lay = (RelativeLayout)view.findViewById(R.id.history_lay);
        // Checkboxes of the four checkbox sections. ShowData sets them from historyFormModel, the
        // validators require at least one checked per section, and savePatientHistory sends the
        // state of every box in the saved section.
        blindness=(CheckBox)view.findViewById(R.id.cb_blindness);
        deafness=(CheckBox)view.findViewById(R.id.cb_deafness);
        dumbness=(CheckBox)view.findViewById(R.id.cb_dumbness);
        facial_disformation=(CheckBox)view.findViewById(R.id.cb_facial_disformation);
        cleft_plate=(CheckBox)view.findViewById(R.id.cb_cleft_plate);
        stammering=(CheckBox)view.findViewById(R.id.cb_stammering);
        handicapped_legs=(CheckBox)view.findViewById(R.id.cb_handicapped_legs);
        handicapped_hands=(CheckBox)view.findViewById(R.id.cb_handicapped_hands);
        bent_spine=(CheckBox)view.findViewById(R.id.cb_bent_spine);
        diabetes=(CheckBox)view.findViewById(R.id.cb_diabetes);
        hyper_tension=(CheckBox)view.findViewById(R.id.cb_hyper_tension);
        high_cholesterol=(CheckBox)view.findViewById(R.id.cb_high_cholesterol);
        astham=(CheckBox)view.findViewById(R.id.cb_astham);
        single_gene_disorders=(CheckBox)view.findViewById(R.id.cb_single_gene_disorders);
        any_kind_of_cancers=(CheckBox)view.findViewById(R.id.cb_any_kind_of_cancers);
        working_women=(CheckBox)view.findViewById(R.id.cb_working_women);
        house_wife=(CheckBox)view.findViewById(R.id.cb_house_wife);
        travelling_job=(CheckBox)view.findViewById(R.id.cb_travelling_job);
        smoking=(CheckBox)view.findViewById(R.id.cb_smoking);
        alcohol=(CheckBox)view.findViewById(R.id.cb_alcohol);
        narcotics=(CheckBox)view.findViewById(R.id.cb_narcotics);
        illness_add = (TextView)view. findViewById(R.id.illness_add);
        surgeries_add =(TextView)view. findViewById(R.id.surgeries_add);
        drug_add =(TextView)view. findViewById(R.id.drug_add);
        // Row containers of the three free-text sections. ShowData keeps child 0 and appends one
        // inflated row for each list element after the first. A row's position as a child is the
        // index savePatientHistory uses when it picks a formId.
        illness_sub_layout = (LinearLayout)view. findViewById(R.id.illness_sub_layout);
        surgeries_lay = (LinearLayout)view. findViewById(R.id.surgeries_sub_layout);
        drug_lay = (LinearLayout)view. findViewById(R.id.drug_sub_layout);
        illness_info = (EditText)view. findViewById(R.id.et_illness);
        illness_from =(TextView)view. findViewById(R.id.illness_from);
        illness_to = (TextView)view.findViewById(R.id.illness_to);
        illness_details =(EditText)view. findViewById(R.id.illness_details);
        surgeries_info = (EditText)view.findViewById(R.id.et_surgery);
        surgeries_from = (TextView)view.findViewById(R.id.surgery_from);
        surgeries_to =(TextView)view. findViewById(R.id.surgery_to);
        txt_illness_from =(TextView)view. findViewById(R.id.illness_from);
        txt_illness_to = (TextView)view.findViewById(R.id.illness_to);
        txt_surgeries_from =(TextView)view. findViewById(R.id.surgery_from);
        txt_surgeries_to = (TextView)view.findViewById(R.id.surgery_to);
        surgeries_details = (EditText)view. findViewById(R.id.surgery_details);
        et_drug = (EditText)view. findViewById(R.id.et_drug);
        drug_details = (EditText)view. findViewById(R.id.drug_details);
        btn_save = (Button)view.findViewById(R.id.btn_save);
        physicalDisabilitiesLayout = (LinearLayout)view.findViewById(R.id.physical_disabilitiesLayout);
        Log.d("iio","Fragment onCreate");
        // Bound to the same ids as illness_sub_layout, surgeries_lay and drug_lay, so each of
        // these three fields names the same view as its counterpart.
        majorIllnessLayout=(LinearLayout)view.findViewById(R.id.illness_sub_layout);
        majorSurgeriesLayout=(LinearLayout)view.findViewById(R.id.surgeries_sub_layout);
        drugAllergiesLayout=(LinearLayout)view.findViewById(R.id.drug_sub_layout);
        familyHistoryLayout=(LinearLayout)view.findViewById(R.id.familyHistoryLayout);
        occupationalHabitsLayout=(LinearLayout)view.findViewById(R.id.occupationalHabitsLayout);
        socialHabitsLayout=(LinearLayout)view.findViewById(R.id.socialHabitsLayout);
        // Expand icons start hidden in onCreateView. Each toggles one section body and sends no
        // request.
        physical_disabilities_expand = (ImageView)view.findViewById(R.id.physical_disabilities_expand);
        major_illness_expand = (ImageView)view.findViewById(R.id.major_illness_expand);
        major_surgeries_expand = (ImageView)view.findViewById(R.id.major_surgeries_expand);
        drug_allergies_expand = (ImageView)view.findViewById(R.id.drug_allergies_expand);
        family_history_expand = (ImageView)view.findViewById(R.id.family_history_expand);
        occupational_habits_expand = (ImageView)view.findViewById(R.id.occupational_habits_expand);
        social_habits_expand = (ImageView)view.findViewById(R.id.social_habits_expand);
        txtillnessname = (TextView)view.findViewById(R.id.txtillnessname);

        txtillness_status = (TextView)view.findViewById(R.id.txtillness_status );
        txtillness_time = (TextView)view.findViewById(R.id.txtillness_time);
        txtsurgery_status = (TextView)view.findViewById(R.id.txtsurgery_status);
        txtdrugs_status = (TextView)view.findViewById(R.id.txtdrugs_status);
        txtsurgery_time = (TextView)view.findViewById(R.id.txtsurgery_time);
        txtdrugs_time = (TextView)view.findViewById(R.id.txtdrugs_time);
        txtsurgeryname = (TextView)view.findViewById(R.id.txtsurgeryname);
        txtdrugsname = (TextView)view.findViewById(R.id.txtdrugsname);
        // Read-only bodies of the three free-text sections, which the major illness, surgery and
        // drug expand icons show and hide.
        illnessedit_sublay= (LinearLayout) view.findViewById(R.id.illnessedit_sublay);
        surgeryedit_sublay= (LinearLayout)view.findViewById(R.id.surgeryedit_sublay);
        drugsedit_sublay= (LinearLayout) view.findViewById(R.id.drugsedit_sublay);

        txt_blindnessname = (TextView) view.findViewById(R.id.txt_blindnessname);
        txt_deafnessname = (TextView)view.findViewById(R.id.txt_deafnessname);
        txt_dumbnessname = (TextView)view.findViewById(R.id.txt_dumbnessname);
        txtfacial_disformations = (TextView)view.findViewById(R.id.txtfacial_disformations);
        txt_cleftplate = (TextView)view.findViewById(R.id.txt_cleftplate);
        txt_stammerings = (TextView)view.findViewById(R.id.txt_stammerings);
        txt_handicalppedlegs = (TextView)view.findViewById(R.id.txt_handicalppedlegs);
        txt_handicalppedhands = (TextView)view.findViewById(R.id.txt_handicalppedhands);
        txt_bentname = (TextView)view.findViewById(R.id.txt_bentname);
        txt_narcotic = (TextView)view.findViewById(R.id.narcoticname);
        txt_alcohol          = (TextView)view.findViewById(R.id.alcoholname);
        txt_smoking          = (TextView)view.findViewById(R.id.txt_smoking);
        txt_travelling          = (TextView)view.findViewById(R.id.txt_travellingname);
        txt_housewife         = (TextView)view.findViewById(R.id.housewifename);
        txt_workingwomen        = (TextView)view.findViewById(R.id.workingwomenname);
        txt_anykind        = (TextView)view.findViewById(R.id.anykindname);
        txt_singlegen        = (TextView)view.findViewById(R.id.singlegenname);
        txt_asthama            = (TextView)view.findViewById(R.id.asthamaname);
        txt_highcholostr        = (TextView)view.findViewById(R.id.highcholostname);
        txt_hypername          = (TextView)view.findViewById(R.id.hypername);
        txt_diabetes            = (TextView)view.findViewById(R.id.diabetesname);

        blindness_sublay = (LinearLayout) view.findViewById(R.id.blindness_sublay);
        dumbness_sublay      = (LinearLayout) view.findViewById(R.id.dumbness_sublay);
        deafness_sublay   = (LinearLayout) view.findViewById(R.id.deafness_sublay);
        facial_sublay   =(LinearLayout) view.findViewById(R.id.facial_sublay);
        cleftplate_sublay  = (LinearLayout) view.findViewById(R.id.cleftplate_sublay);
        stammering_sublay  = (LinearLayout) view.findViewById(R.id.stemmering_sublay);
        handicappedhands_sublay = (LinearLayout) view.findViewById(R.id.handicappedhands_sublay);
        handicappedlegs_sublay   =(LinearLayout) view.findViewById(R.id.handicappedlegs_sublay);
        bentspine_sublay  =(LinearLayout) view.findViewById(R.id.bentspine_sublay);
        smoking_sublay =(LinearLayout) view.findViewById(R.id.smoking_sublay);
        alchol_sublay = (LinearLayout) view.findViewById(R.id.alchol_sublay);
        narcotics_sublay  = (LinearLayout) view.findViewById(R.id.narcotics_sublay);
        travelling_sublay  = (LinearLayout) view.findViewById(R.id.travelling_sublay);
        housewife_sublay       = (LinearLayout) view.findViewById(R.id.housewife_sublay);
        workingwomen_sublay  = (LinearLayout) view.findViewById(R.id.workingwomen_sublay);
        anykind_sublay = (LinearLayout) view.findViewById(R.id.anykind_sublay);
        singlegenre_sublay =(LinearLayout) view.findViewById(R.id.singlegenre_sublay);
        asthama_sublay   =(LinearLayout) view.findViewById(R.id.asthama_sublay);
        highcholosterol_sublay = (LinearLayout) view.findViewById(R.id.highcholosterol_sublay);
        hypertension_sublay   = (LinearLayout) view.findViewById(R.id.hypertension_sublay);
        diabetes_sublay  =(LinearLayout) view.findViewById(R.id.diabetes_sublay);
        // Section header labels. Each click handler below acts only while its label's text is
        // exactly "Add".
        physicaldis_edit = (TextView)view.findViewById(R.id.physicaldis_edit );
        majorillness_edit = (TextView)view.findViewById(R.id.eidt_majorillness );
        majorsurgery_edit = (TextView)view.findViewById(R.id.edit_surgeries );
        drugs_edit = (TextView)view.findViewById(R.id.edit_drugs );
        familyhistory_edit = (TextView)view.findViewById(R.id.edit_familyhistory );
        occuptional_edit = (TextView)view.findViewById(R.id.edit_occuptional );
        socialhabit_edit = (TextView)view.findViewById(R.id.edit_socailhabits );
        btn_physicalEditSave=(Button)view.findViewById(R.id.btn_physicalEditSave);

        btn_majorillnessUpdate=(Button)view.findViewById(R.id.btn_majorilnessEditSave);
        btn_majorsurgeryUpdate=(Button)view.findViewById(R.id.btn_majorsurgeryEditSave);
        btn_drugsUpdate=(Button)view.findViewById(R.id.btn_drugsEditSave);
        btn_socailahabitsUpdate=(Button)view.findViewById(R.id.btn_socialhabitsEditSave);
        btn_familyhistoryUpdate=(Button)view.findViewById(R.id.btn_familyhistoryEditSave);
        btn_occuptionUpdate=(Button)view.findViewById(R.id.btn_occuptionalEditSave);

        // Bodies of the four checkbox sections. The expand icons toggle them, and
        // getHistoryFormData hides them when an entry has no medicalHistoryLog rows.
        socialhabits_mainlay = (LinearLayout)view.findViewById(R.id.socialhabits_mainlay );
        txt_occupationalmainlayout = (LinearLayout)view.findViewById(R.id.txt_occupationalmainlayout );
        txtphysical_disabilitiesLayout = (LinearLayout)view.findViewById(R.id.txtphysical_disabilitiesLayout );
        familyhistorymain = (LinearLayout)view.findViewById(R.id.familyhistorymain );
        mainsocialhabitslay = (LinearLayout)view.findViewById(R.id.mainsocialhabitslay);
        mainoccuptionalLay =(LinearLayout)view.findViewById(R.id.mainoccuptionalLay);
        mainphysicalLay = (LinearLayout)view.findViewById(R.id.mainphysicalLay);
        mainfamilyhistory = (LinearLayout)view.findViewById(R.id.mainfamilyhistory );
        mainillnessLay =(LinearLayout)view.findViewById(R.id.mainillnessLay);
        mainsurgeryLay = (LinearLayout)view.findViewById(R.id.mainsurgeryLay);
        mandrugLay = (LinearLayout)view.findViewById(R.id.mandrugLay );
        illnessdelete = (TextView)view.findViewById(R.id.illnessdelete);
        txt_surgerydelted = (TextView)view.findViewById(R.id.txt_surgerydelted );
        txt_drugsdeleted  = (TextView)view.findViewById(R.id.txt_drugsdeleted);
        txt_familydeleted= (TextView)view.findViewById(R.id.txt_familydeleted );
        txt_physicaldeleted= (TextView)view.findViewById(R.id.txt_physicaldeleted );
        txt_occuptionaldeleted= (TextView)view.findViewById(R.id.txt_occuptionaldeleted);
        txt_socialdeleted= (TextView)view.findViewById(R.id.txt_socialdeleted );

        // The deleted-record lists stay empty until their label is tapped. The added lists are
        // filled by getHistoryFormData on every start.
        ilness_deltedrecy = (RecyclerView)view.findViewById(R.id.ilness_deltedrecy );
        surgery_deltedrecy = (RecyclerView)view.findViewById(R.id.surgery_deltedrecy );
        drugs_deltedrecy  = (RecyclerView)view.findViewById(R.id.drugs_deltedrecy);
        familyhistory_deltedrecy= (RecyclerView)view.findViewById(R.id.familyhistory_deltedrecy );
        physicaldisa_deltedrecy= (RecyclerView)view.findViewById(R.id.physicaldisa_deltedrecy );
        occuptional_deltedrecy= (RecyclerView)view.findViewById(R.id.occuptional_deltedrecy);
        socilahabits_deltedrecy= (RecyclerView)view.findViewById(R.id.socilahabits_deltedrecy );
        illnessadded_recy = (RecyclerView)view.findViewById(R.id.illnessadded_recy );
        surgeriesadded_recy = (RecyclerView)view.findViewById(R.id.surgeriesadded_recy );
        drugsadded_recy  = (RecyclerView)view.findViewById(R.id.drugsadded_recy);
        socilahabits_addedrecy= (RecyclerView)view.findViewById(R.id.socilahabits_addedrecy );
        familyhistory_addedrecy= (RecyclerView)view.findViewById(R.id.familyhistory_addedrecy );
        physicaldisa_addedrecy= (RecyclerView)view.findViewById(R.id.physicaldisa_addedrecy );
        occuptional_addedrecy= (RecyclerView)view.findViewById(R.id.occuptional_addedrecy);


        // Each list gets its own layout manager and a vertical divider. The divider takes its
        // context from the RecyclerView it decorates.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        ilness_deltedrecy.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ilness_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        ilness_deltedrecy.addItemDecoration(dividerItemDecoration);

        linearLayoutManager1 = new LinearLayoutManager(getActivity());
        surgery_deltedrecy.setLayoutManager(linearLayoutManager1);
        DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(surgery_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        surgery_deltedrecy.addItemDecoration(dividerItemDecoration1);

        linearLayoutManager2 = new LinearLayoutManager(getActivity());
        drugs_deltedrecy.setLayoutManager(linearLayoutManager2);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(drugs_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        drugs_deltedrecy.addItemDecoration(dividerItemDecoration2);

        linearLayoutManager3 = new LinearLayoutManager(getActivity());
        illnessadded_recy.setLayoutManager(linearLayoutManager3);
        DividerItemDecoration dividerItemDecoration3 = new DividerItemDecoration(illnessadded_recy.getContext(), DividerItemDecoration.VERTICAL);
        illnessadded_recy.addItemDecoration(dividerItemDecoration3);

        linearLayoutManager4 = new LinearLayoutManager(getActivity());
        surgeriesadded_recy.setLayoutManager(linearLayoutManager4);
        DividerItemDecoration dividerItemDecoration4 = new DividerItemDecoration(surgeriesadded_recy.getContext(), DividerItemDecoration.VERTICAL);
        surgeriesadded_recy.addItemDecoration(dividerItemDecoration4);

        linearLayoutManager9 = new LinearLayoutManager(getActivity());
        drugsadded_recy.setLayoutManager(linearLayoutManager9);
        DividerItemDecoration dividerItemDecoration5 = new DividerItemDecoration(drugsadded_recy.getContext(), DividerItemDecoration.VERTICAL);
        drugsadded_recy.addItemDecoration(dividerItemDecoration5);

        linearLayoutManager10 = new LinearLayoutManager(getActivity());
        socilahabits_addedrecy.setLayoutManager(linearLayoutManager10);
        DividerItemDecoration dividerItemDecoration6 = new DividerItemDecoration(socilahabits_addedrecy.getContext(), DividerItemDecoration.VERTICAL);
        socilahabits_addedrecy.addItemDecoration(dividerItemDecoration6);

        linearLayoutManager11 = new LinearLayoutManager(getActivity());
        familyhistory_addedrecy.setLayoutManager(linearLayoutManager11);
        DividerItemDecoration dividerItemDecoration7 = new DividerItemDecoration(familyhistory_addedrecy.getContext(), DividerItemDecoration.VERTICAL);
        familyhistory_addedrecy.addItemDecoration(dividerItemDecoration7);

        linearLayoutManager12 = new LinearLayoutManager(getActivity());
        physicaldisa_addedrecy.setLayoutManager(linearLayoutManager12);
        DividerItemDecoration dividerItemDecoration8 = new DividerItemDecoration(physicaldisa_addedrecy.getContext(), DividerItemDecoration.VERTICAL);
        physicaldisa_addedrecy.addItemDecoration(dividerItemDecoration8);

        linearLayoutManager13 = new LinearLayoutManager(getActivity());
        occuptional_addedrecy.setLayoutManager(linearLayoutManager13);
        DividerItemDecoration dividerItemDecoration9 = new DividerItemDecoration(occuptional_addedrecy.getContext(), DividerItemDecoration.VERTICAL);
        occuptional_addedrecy.addItemDecoration(dividerItemDecoration9);

        linearLayoutManager5 = new LinearLayoutManager(getActivity());
        familyhistory_deltedrecy.setLayoutManager(linearLayoutManager5);
        DividerItemDecoration dividerItemDecoration10 = new DividerItemDecoration(familyhistory_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        familyhistory_deltedrecy.addItemDecoration(dividerItemDecoration10);

        linearLayoutManager6 = new LinearLayoutManager(getActivity());
        physicaldisa_deltedrecy.setLayoutManager(linearLayoutManager6);
        DividerItemDecoration dividerItemDecoration11 = new DividerItemDecoration(physicaldisa_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        physicaldisa_deltedrecy.addItemDecoration(dividerItemDecoration11);

        linearLayoutManager7 = new LinearLayoutManager(getActivity());
        occuptional_deltedrecy.setLayoutManager(linearLayoutManager7);
        DividerItemDecoration dividerItemDecoration12 = new DividerItemDecoration(occuptional_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        occuptional_deltedrecy.addItemDecoration(dividerItemDecoration12);

        linearLayoutManager8 = new LinearLayoutManager(getActivity());
        socilahabits_deltedrecy.setLayoutManager(linearLayoutManager8);
        DividerItemDecoration dividerItemDecoration13 = new DividerItemDecoration(socilahabits_deltedrecy.getContext(), DividerItemDecoration.VERTICAL);
        socilahabits_deltedrecy.addItemDecoration(dividerItemDecoration13);

                // Every checkbox-section body and every expand icon starts hidden. The three
                // free-text bodies (illnessedit_sublay, surgeryedit_sublay, drugsedit_sublay) are
                // not set here and keep their layout visibility.
                familyhistorymain.setVisibility(View.GONE);
                txtphysical_disabilitiesLayout.setVisibility(View.GONE);
                txt_occupationalmainlayout.setVisibility(View.GONE);
                socialhabits_mainlay.setVisibility(View.GONE);
        familyHistoryLayout.setVisibility(View.GONE);
        physicalDisabilitiesLayout.setVisibility(View.GONE);
        occupationalHabitsLayout.setVisibility(View.GONE);
        socialHabitsLayout.setVisibility(View.GONE);
        major_illness_expand.setVisibility(View.GONE);
        major_surgeries_expand.setVisibility(View.GONE);
        drug_allergies_expand.setVisibility(View.GONE);
        social_habits_expand.setVisibility(View.GONE);
        family_history_expand.setVisibility(View.GONE);
        occupational_habits_expand.setVisibility(View.GONE);
        physical_disabilities_expand.setVisibility(View.GONE);


        // Each deleted-records label toggles its list. Hiding the list sends no request; showing
        // it calls getDeleteData with the section label, so every reopen fetches the list again.
        txt_physicaldeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(physicaldisa_deltedrecy.getVisibility() == View.VISIBLE){
                    physicaldisa_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    physicaldisa_deltedrecy.setVisibility(View.VISIBLE);
                    // The label must match getDeleteData's branches and the rows' formDetails
                    // exactly, including case and spaces.
                    getDeleteData("Physical disabilities");
                }

            }
        });


        // Same toggle for the major illness list. getDeleteData clears majorIllnessDeletedListEdit
        // before refilling it, so reopening the list does not duplicate rows.
        illnessdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ilness_deltedrecy.getVisibility() == View.VISIBLE){
                    ilness_deltedrecy.setVisibility(View.GONE);

                }

                else{
                    ilness_deltedrecy.setVisibility(View.VISIBLE);

                    getDeleteData("Major illness");
                }

            }
        });

        txt_surgerydelted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(surgery_deltedrecy.getVisibility() == View.VISIBLE){
                    surgery_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    surgery_deltedrecy.setVisibility(View.VISIBLE);
                    getDeleteData("Major surgeries");
                }

            }
        });

        txt_drugsdeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drugs_deltedrecy.getVisibility() == View.VISIBLE){
                    drugs_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    drugs_deltedrecy.setVisibility(View.VISIBLE);
                    getDeleteData("Drug Allergies");
                }

            }
        });

        txt_familydeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(familyhistory_deltedrecy.getVisibility() == View.VISIBLE){
                    familyhistory_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    familyhistory_deltedrecy.setVisibility(View.VISIBLE);
                    // The family label starts with a lowercase f. Only rows whose formDetails
                    // carry that exact spelling are listed.
                    getDeleteData("family Medical history");
                }

            }
        });

        txt_socialdeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(socilahabits_deltedrecy.getVisibility() == View.VISIBLE){
                    socilahabits_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    socilahabits_deltedrecy.setVisibility(View.VISIBLE);
                    getDeleteData("Social Habits");
                }

            }
        });

        txt_occuptionaldeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(occuptional_deltedrecy.getVisibility() == View.VISIBLE){
                    occuptional_deltedrecy.setVisibility(View.GONE);
                }

                else{
                    occuptional_deltedrecy.setVisibility(View.VISIBLE);
                    getDeleteData("Occupational details");
                }

            }
        });

        // Each Add label opens AddPatHistory for one section and passes the section label as the
        // "type" extra. With any other label text the tap does nothing.
        physicaldis_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(physicaldis_edit.getText().toString().equals("Add"))
                {

                    // The outer Intent is a copy of the inner one, so it holds the AddPatHistory
                    // component and no extras yet.
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    intent.putExtra("type","Physical disabilities");
                    // setFlags replaces every flag on the intent rather than adding to them, so
                    // FLAG_ACTIVITY_CLEAR_TASK ends up as the only flag set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        majorillness_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(majorillness_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    // The same string is this section's key in getDeleteData, submitForm and
                    // savePatientHistory, so a change to it must be made in all of them.
                    intent.putExtra("type","Major illness");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        majorsurgery_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(majorsurgery_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    intent.putExtra("type","Major surgeries");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        drugs_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drugs_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    intent.putExtra("type","Drug Allergies");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        familyhistory_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(familyhistory_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    // Lowercase f, as in every other use of this label in the fragment.
                    intent.putExtra("type","family Medical history");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        occuptional_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(occuptional_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    intent.putExtra("type","Occupational details");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });

        socialhabit_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(socialhabit_edit.getText().toString().equals("Add"))
                {
                    Intent intent=new Intent(new Intent(getActivity(), AddPatHistory.class));
                    if(intent.hasExtra("type"))
                    {
                        intent.removeExtra("type");
                    }
                    intent.putExtra("type","Social Habits");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        });



        // The expand icons toggle read-only section bodies locally. No request is made and no list
        // is changed.
        physical_disabilities_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(txtphysical_disabilitiesLayout.getVisibility() == View.VISIBLE)
                {
                    txtphysical_disabilitiesLayout.setVisibility(View.GONE);
                }
                else{

                    txtphysical_disabilitiesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // For the free-text sections, the toggled views are the edit_sublay containers, not the
        // row containers illness_sub_layout, surgeries_lay or drug_lay.
        major_illness_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(illnessedit_sublay.getVisibility() == View.VISIBLE)
                {
                    illnessedit_sublay.setVisibility(View.GONE);
                }
                else{
                    illnessedit_sublay.setVisibility(View.VISIBLE);

                }
            }
        });

        major_surgeries_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(surgeryedit_sublay.getVisibility() == View.VISIBLE)
                {
                    surgeryedit_sublay.setVisibility(View.GONE);
                }
                else{
                    surgeryedit_sublay.setVisibility(View.VISIBLE);

                }
            }
        });

        drug_allergies_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(drugsedit_sublay.getVisibility() == View.VISIBLE)
                {
                    drugsedit_sublay.setVisibility(View.GONE);
                }
                else{
                    drugsedit_sublay.setVisibility(View.VISIBLE);

                }
            }
        });

        // The family, occupational and social icons toggle the same containers that
        // getHistoryFormData hides when an entry has no log rows, so a refresh can collapse a
        // section the user had opened.
        family_history_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(familyhistorymain.getVisibility() == View.VISIBLE)
                {
                    familyhistorymain.setVisibility(View.GONE);
                }
                else{
                    familyhistorymain.setVisibility(View.VISIBLE);

                }
            }
        });

        occupational_habits_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(txt_occupationalmainlayout.getVisibility() == View.VISIBLE)
                {
                    txt_occupationalmainlayout.setVisibility(View.GONE);
                }
                else{
                    txt_occupationalmainlayout.setVisibility(View.VISIBLE);

                }
            }
        });

        social_habits_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(socialhabits_mainlay.getVisibility() == View.VISIBLE)
                {
                    socialhabits_mainlay.setVisibility(View.GONE);
                }
                else{
                    socialhabits_mainlay.setVisibility(View.VISIBLE);

                }
            }
        });


        return view;
    }

    /**
     * Fetches the history every time the fragment starts, so coming back to it from another
     * screen, such as AddPatHistory, shows the server's current rows.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so every view and RecyclerView the response handler
        // touches is already bound.
        getHistoryFormData();
        Log.d("iio","Fragment onStart");
    }

    /**
     * Created lazily by getRequestQueue and torn down in onDestroy. Null means no request has been
     * made since the fragment was created or since the last onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Returns the fragment's single queue and creates it from the host activity on first use.
     * Volley.newRequestQueue needs a non-null context, so the first call must come while the
     * fragment is attached.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getActivity());
        }
        return sharedRequestQueue;
    }

    @Override
    public void onDestroy() {
        // super runs first, then the queue is stopped so its dispatcher threads no longer process
        // queued requests. Nulling the field makes a later getRequestQueue build a new queue
        // instead of returning the stopped one.
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
    }

    /**
     * Loads the deleted records of one section, named by Types, into that section's deleted list.
     * The three free-text sections read their rows from medicalHistoryDetailsLog and the four
     * checkbox sections from medicalHistoryLog, keeping only rows whose formDetails equals Types.
     * A label that matches no section clears nothing and adds nothing.
     */
    public void getDeleteData(final String Types){
        // dismissDialog is called in both listeners. A response that throws while parsing has
        // already dismissed the dialog at the top of onResponse.
        showProgressDialog();
        // Types goes into the query string as written; for example, "Major illness" produces a URL
        // ending in deleteList?type=Major illness.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://records.example/dot/api/encounter/op/" + patientId + "/deleteList?type="+Types, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("adfjk","is "+response);
                try {
                    JSONArray medicalHistoryLogJSONArr;
                    JSONArray medicalHistoryDetailsLogJSONArr;
                    // When success is false, only the log line above runs, and the section's list
                    // and adapter keep their previous rows.
                    if (response.getBoolean("success")) {
                        // Only the requested section's list is cleared, and this happens before
                        // the data check. A successful reply with an empty data array therefore
                        // leaves that list empty.
                        if (Types.equals("Major illness")) {
                            majorIllnessDeletedListEdit.clear();
                        } else if (Types.equals("Major surgeries")) {
                            majorSurgeriesDeletedListEdit.clear();
                        }else if (Types.equals("Drug Allergies")){
                            drugAllergiesDeletedListEdit.clear();
                        }
                        else if (Types.equals("Social Habits")){
                            socialhabitsDeletedListEdit.clear();
                        }
                        else if (Types.equals("family Medical history")){
                            familymedicalDeletedListEdit.clear();
                        }
                        else if (Types.equals("Occupational details")){
                            occuptionalDeletedListEdit.clear();
                        }
                        else if (Types.equals("Physical disabilities")){
                            physicaldisaDeletedListEdit.clear();
                        }
                        dismissDialog();
                        // A missing or null "data" makes getJSONArray throw, and the catch at the
                        // end absorbs it. An empty array skips parsing and shows no toast.
                        if (response.getJSONArray("data").length() > 0) {
                            if (!response.isNull("data")) {
                                JSONArray dataJSONArr = response.getJSONArray("data");
                                for (int i = 0; i < dataJSONArr.length(); i++) {

                                    JSONObject historyEntry = dataJSONArr.getJSONObject(i);
                                     // Every entry must carry both log arrays. If either is
                                     // missing, the throw ends parsing of this entry and all later
                                     // ones, and the rows already added are kept.
                                     medicalHistoryLogJSONArr = historyEntry.getJSONArray("medicalHistoryLog");
                                     medicalHistoryDetailsLogJSONArr = historyEntry.getJSONArray("medicalHistoryDetailsLog");

                                    // An entry with both logs empty shows the toast once, so a
                                    // reply with two such entries shows it twice.
                                    if (medicalHistoryLogJSONArr.length() > 0 ||  medicalHistoryDetailsLogJSONArr.length() > 0) {
                                        if (Types.equals("Major illness")) {
                                            if (medicalHistoryDetailsLogJSONArr.length() > 0) {
                                                HistoryModel deleteHistoryModel;
                                                for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {
                                                    deleteHistoryModel = new HistoryModel();
                                                    JSONObject jsonObjects = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                                    // This formDetails check skips rows of other
                                                    // sections that share the same log.
                                                    if (jsonObjects.getString("formDetails").equals("Major illness")) {
                                                        // historyDetails, fromDate, toDate, details and
                                                        // modifiedDate are all required here. getString
                                                        // throws on a missing key, and that throw stops the
                                                        // rest of the parse.
                                                        deleteHistoryModel.setHistoryDetailsEdit(jsonObjects.getString("historyDetails"));
                                                        deleteHistoryModel.setFromdateEdit(jsonObjects.getString("fromDate"));
                                                        deleteHistoryModel.setTodateEdit(jsonObjects.getString("toDate"));
                                                        deleteHistoryModel.setDetails(jsonObjects.getString("details"));
                                                        deleteHistoryModel.setModifiedDate(jsonObjects.getString("modifiedDate"));
                                                        majorIllnessDeletedListEdit.add(deleteHistoryModel);
                                                        Log.d("idfgk","s "+majorIllnessDeletedListEdit.size());
                                                        // A new adapter is built and attached for each
                                                        // matching row over the same list, so the one
                                                        // attached last covers every matching row. With no
                                                        // match, the previously attached adapter stays in
                                                        // place.
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), majorIllnessDeletedListEdit, Types);
                                                        ilness_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } else {
                                                // This branch is reached when the entry has rows
                                                // only in medicalHistoryLog, which the free-text
                                                // sections do not read.
                                                showToast("Don't have Deleted Records");

                                            }

                                      } else if (Types.equals("Major surgeries")) {
                                            if (medicalHistoryDetailsLogJSONArr.length() > 0) {
                                                HistoryModel deleteHistoryModel;
                                                for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {
                                                    deleteHistoryModel = new HistoryModel();
                                                    JSONObject jsonObjects = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                                    if (jsonObjects.getString("formDetails").equals("Major surgeries")) {
                                                        deleteHistoryModel.setHistoryDetailsEdit(jsonObjects.getString("historyDetails"));
                                                        deleteHistoryModel.setFromdateEdit(jsonObjects.getString("fromDate"));
                                                        deleteHistoryModel.setTodateEdit(jsonObjects.getString("toDate"));
                                                        deleteHistoryModel.setDetails(jsonObjects.getString("details"));
                                                        deleteHistoryModel.setModifiedDate(jsonObjects.getString("modifiedDate"));
                                                        majorSurgeriesDeletedListEdit.add(deleteHistoryModel);
                                                        Log.d("idfg","sa "+majorSurgeriesDeletedListEdit.size());
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), majorSurgeriesDeletedListEdit, Types);
                                                        surgery_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();

                                                    }
                                                }
                                            } else {
                                                showToast("Don't have Deleted Records");

                                            }
                                        } else if (Types.equals("Drug Allergies")) {
                                            if (medicalHistoryDetailsLogJSONArr.length() > 0) {
                                                HistoryModel deleteHistoryModel;
                                                for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {
                                                    deleteHistoryModel = new HistoryModel();
                                                    JSONObject jsonObjects = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                                    if (jsonObjects.getString("formDetails").equals("Drug Allergies")) {
                                                        deleteHistoryModel.setHistoryDetailsEdit(jsonObjects.getString("historyDetails"));
                                                        deleteHistoryModel.setFromdateEdit(jsonObjects.getString("fromDate"));
                                                        deleteHistoryModel.setTodateEdit(jsonObjects.getString("toDate"));
                                                        // Drug rows read no details field, but fromDate and
                                                        // toDate are still required keys.
                                                        deleteHistoryModel.setModifiedDate(jsonObjects.getString("modifiedDate"));
                                                        drugAllergiesDeletedListEdit.add(deleteHistoryModel);
                                                        Log.d("idfg","sb "+drugAllergiesDeletedListEdit.size());
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), drugAllergiesDeletedListEdit, Types);
                                                        drugs_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                showToast("Don't have Deleted Records");

                                            }
                                        }
                                        else if (Types.equals("family Medical history")) {
                                            // The checkbox sections read medicalHistoryLog
                                            // instead, where each row is one box with its checked
                                            // state.
                                            if (medicalHistoryLogJSONArr.length() > 0) {
                                                for (int j = 0; j < medicalHistoryLogJSONArr.length(); j++) {
                                                    JSONObject jsonObjects = medicalHistoryLogJSONArr.getJSONObject(j);
                                                    HistoryModel deleteHistoryModel = new HistoryModel();
                                                    if (jsonObjects.getString("formDetails").equals("family Medical history")) {
                                                        deleteHistoryModel.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                        // isCheck must be a JSON boolean or the string
                                                        // "true" or "false". Anything else makes getBoolean
                                                        // throw and stops parsing.
                                                        deleteHistoryModel.setStatus(jsonObjects.getBoolean("isCheck"));
                                                        deleteHistoryModel.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                        familymedicalDeletedListEdit.add(deleteHistoryModel);
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), familymedicalDeletedListEdit, Types);
                                                        familyhistory_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } else {
                                                // This branch is reached when the entry has rows
                                                // only in medicalHistoryDetailsLog.
                                                showToast("Don't have Deleted Records");

                                            }
                                        }
                                        else if (Types.equals("Social Habits")) {
                                            if (medicalHistoryLogJSONArr.length() > 0) {
                                                for (int j = 0; j < medicalHistoryLogJSONArr.length(); j++) {
                                                    JSONObject jsonObjects = medicalHistoryLogJSONArr.getJSONObject(j);
                                                    HistoryModel deleteHistoryModel = new HistoryModel();
                                                    if (jsonObjects.getString("formDetails").equals("Social Habits")) {
                                                        deleteHistoryModel.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                        deleteHistoryModel.setStatus(jsonObjects.getBoolean("isCheck"));
                                                        deleteHistoryModel.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                        socialhabitsDeletedListEdit.add(deleteHistoryModel);
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), socialhabitsDeletedListEdit, Types);
                                                        socilahabits_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } else {
                                                showToast("Don't have Deleted Records");
                                            }
                                        }

                                        else if (Types.equals("Occupational details")) {
                                            if (medicalHistoryLogJSONArr.length() > 0) {
                                                for (int j = 0; j < medicalHistoryLogJSONArr.length(); j++) {
                                                    JSONObject jsonObjects = medicalHistoryLogJSONArr.getJSONObject(j);
                                                    HistoryModel deleteHistoryModel = new HistoryModel();
                                                    if (jsonObjects.getString("formDetails").equals("Occupational details")) {
                                                        deleteHistoryModel.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                        deleteHistoryModel.setStatus(jsonObjects.getBoolean("isCheck"));
                                                        deleteHistoryModel.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                        occuptionalDeletedListEdit.add(deleteHistoryModel);
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), occuptionalDeletedListEdit, Types);
                                                        occuptional_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                showToast("Don't have Deleted Records");

                                            }
                                        }
                                        else if (Types.equals("Physical disabilities")) {
                                            if (medicalHistoryLogJSONArr.length() > 0) {
                                                for (int j = 0; j < medicalHistoryLogJSONArr.length(); j++) {
                                                    JSONObject jsonObjects = medicalHistoryLogJSONArr.getJSONObject(j);
                                                    HistoryModel deleteHistoryModel = new HistoryModel();
                                                    if (jsonObjects.getString("formDetails").equals("Physical disabilities")) {
                                                        deleteHistoryModel.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                        deleteHistoryModel.setStatus(jsonObjects.getBoolean("isCheck"));
                                                        deleteHistoryModel.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                        physicaldisaDeletedListEdit.add(deleteHistoryModel);
                                                        pmrAdapter = new PmrDeletedListsAdapter(getActivity(), physicaldisaDeletedListEdit, Types);
                                                        physicaldisa_deltedrecy.setAdapter(pmrAdapter);
                                                        pmrAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                showToast("Don't have Deleted Records");

                                            }
                                        }
                                    } else {
                                        // Shown when the entry's two log arrays are both empty,
                                        // whichever section was asked for.
                                        showToast("Don't have Deleted Records");

                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure leaves on screen whatever rows were attached before it, and
                    // shows no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // dismissDialog runs before the isAdded check. The toast needs getResources, which
                // throws once the fragment is detached, so a detached fragment returns early.
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                showToast(getResources().getString(R.string.server_down));
            }
        });

        // One queue, created on first use, is shared by every request of this fragment and is
        // stopped in onDestroy.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(volleyGetRequest);
        // The initial timeout is 0 ms, with the library's default retry count and backoff
        // multiplier. A retry adds timeout × multiplier to the timeout, so the timeout stays 0 ms
        // (0 + 0 × multiplier).
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Fetches the patient's whole history and rebuilds the seven current-row lists and their
     * adapters. The four checkbox sections come from medicalHistoryLog and the three free-text
     * sections from medicalHistoryDetailsLog. An entry is parsed only when its medicalHistory or
     * medicalHistoryDetails array is non-empty. Called from onStart and after each successful
     * save.
     */
    private void getHistoryFormData() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://records.example/dot/api/encounter/op/" + patientId + "/formDetails", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissDialog();
                try {
                    Log.d("avcgd","https://records.example/dot/api/encounter/op/" + patientId + "/formDetails");
                    Log.d("jkli","is "+response);
                    JSONArray medicalHistoryJSONArr;
                    JSONArray medicalHistoryDetailsJSONArr;
                    JSONArray medicalHistoryLogJSONArr;
                    JSONArray medicalHistoryDetailsLogJSONArr;
                    // When success is false nothing changes: no toast is shown, and the lists and
                    // layout visibility stay as they were.
                    if (response.getBoolean("success")) {
                        // history_lay is shown before the data check, so it is visible even when
                        // the toast below reports that there is no history.
                        history_lay.setVisibility(View.VISIBLE);
                        // The lists are reset only when data has at least one entry. An empty data
                        // array keeps the previous rows and only shows the toast.
                        if (response.getJSONArray("data").length()>0) {

                            if (!response.isNull("data")) {
                                // The lists are cleared once per response, before the entry loop,
                                // so rows from several entries accumulate in one list.
                                majorIllnessListEdit.clear();
                                majorSurgeriesListEdit.clear();
                                drugAllergiesListEdit.clear();
                                physicaldisaAddedListEdit.clear();
                                familymedicalAddedListEdit.clear();
                                occuptionalAddedListEdit.clear();
                                socialhabitsAddedListEdit.clear();
                                // The existing adapters are told about the clear before any new
                                // adapter is built. A null adapter belongs to a section that was
                                // never parsed and has nothing to refresh.
                                if (pmrHistoryAdapter != null) pmrHistoryAdapter.notifyDataSetChanged();
                                if (pmrnewAdapter != null) pmrnewAdapter.notifyDataSetChanged();
                                if (pmrDrugsAdapter != null) pmrDrugsAdapter.notifyDataSetChanged();
                                if (pmrPhysicalDisAdapter != null) pmrPhysicalDisAdapter.notifyDataSetChanged();
                                if (pmrFamilyhistoryAdapter != null) pmrFamilyhistoryAdapter.notifyDataSetChanged();
                                if (pmrOccuptionalAdapter != null) pmrOccuptionalAdapter.notifyDataSetChanged();
                                if (pmrSocialAdapter != null) pmrSocialAdapter.notifyDataSetChanged();

                                history_lay.setVisibility(View.VISIBLE);

                                Log.d("majorSurgeriesListEdit","sa "+majorSurgeriesListEdit.size());
                                JSONArray dataJSONArr = response.getJSONArray("data");
                                // Each entry is handled on its own. A missing array key in any
                                // entry throws and stops the remaining entries, while rows from
                                // earlier entries stay.
                                for (int i = 0; i < dataJSONArr.length(); i++) {

                                    JSONObject historyEntry = dataJSONArr.getJSONObject(i);

                                     // All four arrays must exist in every entry, even though each
                                     // section uses only one of the log arrays.
                                     medicalHistoryJSONArr = historyEntry.getJSONArray("medicalHistory");
                                     medicalHistoryDetailsJSONArr = historyEntry.getJSONArray("medicalHistoryDetails");
                                     medicalHistoryLogJSONArr = historyEntry.getJSONArray("medicalHistoryLog");
                                     medicalHistoryDetailsLogJSONArr = historyEntry.getJSONArray("medicalHistoryDetailsLog");
                                    Log.d("tesdfg", "is " + medicalHistoryDetailsJSONArr);


                                    // The check looks at medicalHistory and medicalHistoryDetails,
                                    // but rows are read from the two log arrays. For example, an
                                    // entry with three medicalHistory items and an empty
                                    // medicalHistoryLog passes this check, hides the four checkbox
                                    // bodies and still parses its detail log.
                                    if (medicalHistoryJSONArr.length() > 0 || medicalHistoryDetailsJSONArr.length() > 0) {
                                        if (medicalHistoryLogJSONArr.length() > 0) {
                                            for (int j = 0; j < medicalHistoryLogJSONArr.length(); j++) {
                                                JSONObject jsonObjects = medicalHistoryLogJSONArr.getJSONObject(j);
                                                String formDetails = jsonObjects.getString("formDetails");
                                               // Rows of the four checkbox sections are routed by
                                               // formDetails. Any other value in this log is
                                               // skipped.
                                               if (formDetails.equals("Physical disabilities")) {
                                                    HistoryModel historyModel3 = new HistoryModel();
                                                    // historyId and details are optional and stay unset
                                                    // when absent or null. isCheck and modifiedDate are
                                                    // required and throw if missing.
                                                    if (!jsonObjects.isNull("historyId")) {
                                                        historyModel3.setHistoryId(jsonObjects.getLong("historyId"));
                                                    }
                                                    if (!jsonObjects.isNull("details")) {
                                                        historyModel3.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                    }
                                                    historyModel3.setStatus(jsonObjects.getBoolean("isCheck"));
                                                    historyModel3.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                    physicaldisaAddedListEdit.add(historyModel3);
                                                    // The adapter is rebuilt for each row over the
                                                    // growing list, and the one attached after the loop
                                                    // is the last one built.
                                                    pmrPhysicalDisAdapter = new PatMedicalHistoryPhysicalDisaAdapter(getActivity(), physicaldisaAddedListEdit, "Physical disabilities", EditPatientHistoryFragment.this);
                                                    physicaldisa_addedrecy.setAdapter(pmrPhysicalDisAdapter);
                                                    pmrPhysicalDisAdapter.notifyDataSetChanged();
                                                }
                                                else if (formDetails.equals("family Medical history")) {
                                                    HistoryModel historyModel3 = new HistoryModel();
                                                    if (!jsonObjects.isNull("historyId")) {
                                                        historyModel3.setHistoryId(jsonObjects.getLong("historyId"));
                                                    }
                                                    if (!jsonObjects.isNull("details")) {
                                                        historyModel3.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                    }
                                                    historyModel3.setStatus(jsonObjects.getBoolean("isCheck"));
                                                    historyModel3.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                    familymedicalAddedListEdit.add(historyModel3);
                                                    // Same handling as physical disabilities, under the
                                                    // lowercase-f label.
                                                    pmrFamilyhistoryAdapter = new PatMedicalHistoryFamilyHistoryAdapter(getActivity(), familymedicalAddedListEdit, "family Medical history", EditPatientHistoryFragment.this);
                                                    familyhistory_addedrecy.setAdapter(pmrFamilyhistoryAdapter);
                                                    pmrFamilyhistoryAdapter.notifyDataSetChanged();
                                                }
                                                else if (formDetails.equals("Occupational details")) {
                                                    HistoryModel historyModel3 = new HistoryModel();
                                                    if (!jsonObjects.isNull("historyId")) {
                                                        historyModel3.setHistoryId(jsonObjects.getLong("historyId"));
                                                    }
                                                    if (!jsonObjects.isNull("details")) {
                                                        historyModel3.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                    }
                                                    historyModel3.setStatus(jsonObjects.getBoolean("isCheck"));
                                                    historyModel3.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                    occuptionalAddedListEdit.add(historyModel3);
                                                    pmrOccuptionalAdapter = new PatMedicalHistoryOccuptionalAdapter(getActivity(), occuptionalAddedListEdit, "Occupational details", EditPatientHistoryFragment.this);
                                                    occuptional_addedrecy.setAdapter(pmrOccuptionalAdapter);
                                                    pmrOccuptionalAdapter.notifyDataSetChanged();
                                                }
                                                else if (formDetails.equals("Social Habits")) {
                                                    HistoryModel historyModel3 = new HistoryModel();
                                                    if (!jsonObjects.isNull("historyId")) {
                                                        historyModel3.setHistoryId(jsonObjects.getLong("historyId"));
                                                    }
                                                    if (!jsonObjects.isNull("details")) {
                                                        historyModel3.setMedicalHistorydetails(jsonObjects.getString("details"));
                                                    }
                                                    historyModel3.setStatus(jsonObjects.getBoolean("isCheck"));
                                                    historyModel3.setMedicalHistorymodifiedDate(jsonObjects.getString("modifiedDate"));
                                                    socialhabitsAddedListEdit.add(historyModel3);
                                                    pmrSocialAdapter = new PatMedicalHistorySocialhabitssAdapter(getActivity(), socialhabitsAddedListEdit, "Social Habits", EditPatientHistoryFragment.this);
                                                    socilahabits_addedrecy.setAdapter(pmrSocialAdapter);
                                                    pmrSocialAdapter.notifyDataSetChanged();
                                                }
                                            }
                                          } else {
                                            // Hides the four checkbox bodies for an entry with no
                                            // log rows. The lists keep any rows that earlier
                                            // entries of this response added.
                                            familyhistorymain.setVisibility(View.GONE);
                                            txt_occupationalmainlayout.setVisibility(View.GONE);
                                            socialhabits_mainlay.setVisibility(View.GONE);
                                            txtphysical_disabilitiesLayout.setVisibility(View.GONE);

                                        }

                                        // Three passes over the same detail log, one per section,
                                        // each keeping only its own formDetails. A log of 5 rows
                                        // is therefore read 15 times in total.
                                        for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {

                                            HistoryModel historyModel1 = new HistoryModel();
                                            JSONObject jsonObjects = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                            // historyDetails, fromDate, toDate and modifiedDate
                                            // are required. details and formId are optional and
                                            // stay unset when absent or null.
                                            if (jsonObjects.getString("formDetails").equals("Major illness")) {
                                                historyModel1.setHistoryDetailsEdit(jsonObjects.getString("historyDetails"));
                                                historyModel1.setFromdateEdit(jsonObjects.getString("fromDate"));
                                                historyModel1.setTodateEdit(jsonObjects.getString("toDate"));
                                                if (!jsonObjects.isNull("details")) {
                                                    historyModel1.setDetails(jsonObjects.getString("details"));
                                                }
                                                if (!jsonObjects.isNull("formId")) {
                                                    historyModel1.setFormId(jsonObjects.getLong("formId"));
                                                }
                                                historyModel1.setModifiedDate(jsonObjects.getString("modifiedDate"));
                                                majorIllnessListEdit.add(historyModel1);
                                                Log.d("idfgk","s "+majorIllnessListEdit.size());
                                                // The adapter is recreated for every matching row
                                                // over the shared majorIllnessListEdit. If the
                                                // response has no illness rows, the previous adapter
                                                // stays attached to the now cleared list, which was
                                                // notified when it was cleared.
                                                pmrHistoryAdapter = new PatMedicalHistoryIllnessAdapter(getActivity(), majorIllnessListEdit, "Major illness", EditPatientHistoryFragment.this);
                                                illnessadded_recy.setAdapter(pmrHistoryAdapter);
                                                pmrHistoryAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {
                                            HistoryModel historyModel2 = new HistoryModel();

                                            JSONObject jsonObjectsSurgeries = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                            // Surgery rows follow the illness rules: details and
                                            // formId are optional, and the other four fields are
                                            // required.
                                            if (jsonObjectsSurgeries.getString("formDetails").equals("Major surgeries")) {
                                                historyModel2.setHistoryDetailsEdit(jsonObjectsSurgeries.getString("historyDetails"));
                                                historyModel2.setFromdateEdit(jsonObjectsSurgeries.getString("fromDate"));
                                                historyModel2.setTodateEdit(jsonObjectsSurgeries.getString("toDate"));
                                                if (!jsonObjectsSurgeries.isNull("formId")) {
                                                    historyModel2.setFormId(jsonObjectsSurgeries.getLong("formId"));
                                                }
                                                if (!jsonObjectsSurgeries.isNull("details")) {
                                                    historyModel2.setDetails(jsonObjectsSurgeries.getString("details"));
                                                }
                                                historyModel2.setModifiedDate(jsonObjectsSurgeries.getString("modifiedDate"));
                                                majorSurgeriesListEdit.add(historyModel2);
                                                Log.d("idfg","sa "+majorSurgeriesListEdit.size());

                                                pmrnewAdapter = new PatMedicalHistorySurgeryAdapter(getActivity(), majorSurgeriesListEdit, "Major surgeries", EditPatientHistoryFragment.this);
                                                surgeriesadded_recy.setAdapter(pmrnewAdapter);
                                                pmrnewAdapter.notifyDataSetChanged();

                                            }



                                        }

                                        for (int j = 0; j < medicalHistoryDetailsLogJSONArr.length(); j++) {
                                            HistoryModel historyModel3 = new HistoryModel();
                                            JSONObject jsonObjectsDrug = medicalHistoryDetailsLogJSONArr.getJSONObject(j);
                                            // Drug rows read no dates. historyDetails and
                                            // modifiedDate are required; formId and details are
                                            // optional.
                                            if (jsonObjectsDrug.getString("formDetails").equals("Drug Allergies")) {
                                                historyModel3.setHistoryDetailsEdit(jsonObjectsDrug.getString("historyDetails"));
                                                if (!jsonObjectsDrug.isNull("formId")) {
                                                    historyModel3.setFormId(jsonObjectsDrug.getLong("formId"));
                                                }
                                                historyModel3.setModifiedDate(jsonObjectsDrug.getString("modifiedDate"));
                                                if (!jsonObjectsDrug.isNull("details")) {
                                                    historyModel3.setDetails(jsonObjectsDrug.getString("details"));
                                                }
                                                drugAllergiesListEdit.add(historyModel3);
                                                pmrDrugsAdapter = new PatMedicalHistoryDrugsAdapter(getActivity(), drugAllergiesListEdit, "Drug Allergies", EditPatientHistoryFragment.this);
                                                drugsadded_recy.setAdapter(pmrDrugsAdapter);
                                                pmrDrugsAdapter.notifyDataSetChanged();
                                            }


                                        }
                                    } else {
                                        // Shown for each entry whose medicalHistory and
                                        // medicalHistoryDetails arrays are both empty.
                                        showToast("Don't have history ");

                                    }


                                }


                            }
                        }
                        else {

                            // Reached when data is an empty array. The lists were not cleared on
                            // this path, so the previous rows remain.
                            showToast("Don't have history ");

                        }
                    }
                } catch (JSONException e) {
                    // Parse errors only reach the log, and the dialog was already dismissed at the
                    // top of onResponse.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                // A VolleyError that carries an HTTP response shows the server-down message. One
                // without a response, such as a connection failure or timeout, is handed to
                // SessionTimeout with the activity instead.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                }
                else {
                    SessionTimeout.getInstance().sessionLogin(getActivity());
                }
            }
        });
        // The shared queue runs requests on several dispatcher threads, so back-to-back
        // refreshes run in parallel, and their responses can arrive in either order.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends a DELETE for one of the patient's forms, with the id in the query string; formId 42
     * gives .../delete?formId=42, and a null id is written as the text "null". It shows no
     * progress dialog and refreshes no list, so the change appears only after the next
     * getHistoryFormData.
     */
    private void deleteRecord(final Long formId){
        Log.d("fgh","is "+formId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, "https://records.example/dot/api/encounter/op/" + patientId + "/delete?formId="+formId  , null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("awer","is "+response);
                showToast("deleted");
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Validates the section named by type and saves it only when validation passes. The labels
     * must match the switch cases exactly; an unknown label neither validates nor saves.
     */
    private void submitForm(String type) {
        switch (type) {
            case "Physical disabilities":
                if (!validatePhysicalDisabilities()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Major illness":
                if (!validateMajorIllness()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Major surgeries":
                if (!validateMajorSurgeries()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Drug Allergies":
                if (!validateDrugAllergies()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "family Medical history":
                if (!validateFamilyHistory()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Occupational details":
                if (!validateOccupationalHabits()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Social Habits":
                if (!validateSocialHabits()) {
                    return;
                }
                savePatientHistory(type);
                break;
        }
    }

    /**
     * Social habits need at least one of smoking, alcohol or narcotics to be checked.
     */
    private boolean validateSocialHabits() {
        if (!smoking.isChecked() && !alcohol.isChecked() && !narcotics.isChecked()) {
            showToast("Please select your social habits");
            return false;
        }
        return true;
    }

    /**
     * Family history needs at least one of its six boxes to be checked.
     */
    private boolean validateFamilyHistory() {
        if (!diabetes.isChecked() && !hyper_tension.isChecked() && !high_cholesterol.isChecked() && !astham.isChecked()
                && !single_gene_disorders.isChecked() && !any_kind_of_cancers.isChecked()) {
            showToast("Please select your Family History");
            return false;
        }
        return true;
    }

    /**
     * Occupational details need at least one of the three boxes to be checked.
     */
    private boolean validateOccupationalHabits() {
        if (!working_women.isChecked() && !house_wife.isChecked() && !travelling_job.isChecked()) {
            showToast("Please select your Occupational habits");
            return false;
        }
        return true;
    }

    /**
     * Physical disabilities need at least one of the nine boxes to be checked, so a save with
     * every box cleared is refused.
     */
    private boolean validatePhysicalDisabilities() {
        if (!blindness.isChecked() && !deafness.isChecked() && !dumbness.isChecked() && !facial_disformation.isChecked()
                && !cleft_plate.isChecked() && !stammering.isChecked() && !handicapped_legs.isChecked()
                && !handicapped_hands.isChecked() && !bent_spine.isChecked()) {
            showToast("Please select your Physical Disabilities");
            return false;
        }
        return true;
    }

    /**
     * Every illness row needs a name, a from date and a to date; details may be blank. With no
     * children the loop is skipped and the method returns true. Every appended row must contain
     * et_illness, illness_from and illness_to, because rows after the first are searched inside
     * the child view.
     */
    private boolean validateMajorIllness() {
        for (int i = 0; i < illness_sub_layout.getChildCount(); i++) {
            JSONObject obj = new JSONObject();
            View childAt = illness_sub_layout.getChildAt(i);
            view_illness_info = (EditText) childAt.findViewById(R.id.et_illness);
            view_illness_from = (TextView) childAt.findViewById(R.id.illness_from);
            view_illness_to = (TextView) childAt.findViewById(R.id.illness_to);
            view_illness_details = (EditText) childAt.findViewById(R.id.illness_details);
            // Row 0 uses the fields bound in onCreateView, not the lookups just made inside child
            // 0.
            if (i == 0) {
                if (illness_info.getText().toString().isEmpty() || illness_from.getText().toString().isEmpty()
                        || illness_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major illness details with dates");
                    return false;
                }
            } else {
                if (view_illness_info.getText().toString().isEmpty() || view_illness_from.getText().toString().isEmpty()
                        || view_illness_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major illness details with dates");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The same rule applies to surgery rows with the surgery ids, and an empty container also
     * passes.
     */
    private boolean validateMajorSurgeries() {
        for (int i = 0; i < surgeries_lay.getChildCount(); i++) {
            View childAt = surgeries_lay.getChildAt(i);
            view_surgeries_info = (EditText) childAt.findViewById(R.id.et_surgery);
            view_surgeries_from = (TextView) childAt.findViewById(R.id.surgery_from);
            view_surgeries_to = (TextView) childAt.findViewById(R.id.surgery_to);
            view_surgeries_details = (EditText) childAt.findViewById(R.id.surgery_details);
            if (i == 0) {
                if (surgeries_info.getText().toString().isEmpty() || surgeries_from.getText().toString().isEmpty()
                        || surgeries_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major Surgery details");
                    return false;
                }
            } else {
                if (view_surgeries_info.getText().toString().isEmpty() || view_surgeries_from.getText().toString().isEmpty()
                        || view_surgeries_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major Surgery details");
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Drug rows need only a name. Row 0 is checked through et_drug and later rows through
     * view_drug_name inside each child; an empty container passes.
     */
    private boolean validateDrugAllergies() {
        for (int i = 0; i < drug_lay.getChildCount(); i++) {
            Log.d("test", "get child count is " + drug_lay.getChildCount());
            JSONObject obj = new JSONObject();
            View childAt = drug_lay.getChildAt(i);
            view_drug_name = (EditText) childAt.findViewById(R.id.view_drug_name);
            view_drug_details = (EditText) childAt.findViewById(R.id.drug_detailsext);
            if (i == 0) {
                if (et_drug.getText().toString().isEmpty()) {
                    showToast("Please fill your Drug Allergy details with dates");
                    return false;
                }
            } else {
                if (view_drug_name.getText().toString().isEmpty()) {
                    showToast("Please fill your Drug Allergy detailswith dates");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the JSON body for one section and posts it to editForm with the section label as
     * type. Checkbox sections send every box of the section under medicalHistory, and free-text
     * sections send one object per row of their container under medicalHistoryDetails. A label
     * that matches no branch leaves the body as {}, and the post still goes out.
     */
    private void savePatientHistory(String editedType) {

        JSONObject mainobj = new JSONObject();
        try {
            // Each checkbox becomes an object with formDetails, a fixed details label and isCheck,
            // so an unchecked box is sent as false rather than left out.
            if(editedType.equals("Physical disabilities")){
                // PhysicalDisabilities
                JSONArray PhysicalDisabilitiesarray = new JSONArray();

                JSONObject obj1 = new JSONObject();

                obj1.put("formDetails", "Physical disabilities");
                obj1.put("details", "Blindness");
                if (blindness.isChecked()) {
                    obj1.put("isCheck", true);
                } else {
                    obj1.put("isCheck", false);
                }
                PhysicalDisabilitiesarray.put(obj1);


                JSONObject objtwo = new JSONObject();
                objtwo.put("formDetails", "Physical disabilities");
                objtwo.put("details", "Deafness");
                if (deafness.isChecked()) {
                    objtwo.put("isCheck", true);
                } else {
                    objtwo.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo);

                JSONObject objtwo1 = new JSONObject();
                objtwo1.put("formDetails", "Physical disabilities");
                objtwo1.put("details", "Dumbness");
                if (dumbness.isChecked()) {
                    objtwo1.put("isCheck", true);

                } else {
                    objtwo1.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo1);

                JSONObject objtwo2 = new JSONObject();
                objtwo2.put("formDetails", "Physical disabilities");
                objtwo2.put("details", "Facial DisFormation");
                if (facial_disformation.isChecked()) {
                    objtwo2.put("isCheck", true);

                } else {
                    objtwo2.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo2);

                JSONObject objtwo3 = new JSONObject();
                objtwo3.put("formDetails", "Physical disabilities");
                objtwo3.put("details", "Cleft Plate");
                if (cleft_plate.isChecked()) {
                    objtwo3.put("isCheck", true);

                } else {
                    objtwo3.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo3);

                JSONObject objtwo4 = new JSONObject();
                objtwo4.put("formDetails", "Physical disabilities");
                objtwo4.put("details", "Stammering");
                if (stammering.isChecked()) {
                    objtwo4.put("isCheck", true);

                } else {
                    objtwo4.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo4);

                JSONObject objtwo5 = new JSONObject();
                objtwo5.put("formDetails", "Physical disabilities");
                objtwo5.put("details", "Handicapped Legs");
                if (handicapped_legs.isChecked()) {
                    objtwo5.put("isCheck", true);

                } else {
                    objtwo5.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo5);

                JSONObject objtwo6 = new JSONObject();
                objtwo6.put("formDetails", "Physical disabilities");
                objtwo6.put("details", "Handicapped Hands");
                if (handicapped_hands.isChecked()) {
                    objtwo6.put("isCheck", true);

                } else {
                    objtwo6.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo6);

                JSONObject objtwo7 = new JSONObject();
                objtwo7.put("formDetails", "Physical disabilities");
                objtwo7.put("details", "Bent Spine");
                if (bent_spine.isChecked()) {
                    objtwo7.put("isCheck", true);

                } else {
                    objtwo7.put("isCheck", false);

                }
                PhysicalDisabilitiesarray.put(objtwo7);
                // The nine objects go in a fixed order under medicalHistory, with Blindness first
                // and Bent Spine last.
                mainobj.put("medicalHistory", PhysicalDisabilitiesarray);

            }
            else if(editedType.equals("family Medical history"))
            {

                // Family Medical History

                JSONArray FamilyMedicalHistoryarray = new JSONArray();
                JSONObject obj2 = new JSONObject();
                obj2.put("formDetails", "family Medical history");
                obj2.put("details", "Diabetes");
                if (diabetes.isChecked()) {
                    obj2.put("isCheck", true);

                } else {
                    obj2.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(obj2);

                JSONObject objtwofly = new JSONObject();
                objtwofly.put("formDetails", "family Medical history");
                objtwofly.put("details", "Hyper Tension");
                if (hyper_tension.isChecked()) {
                    objtwofly.put("isCheck", true);

                } else {
                    objtwofly.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(objtwofly);

                JSONObject objtwo1fly = new JSONObject();
                objtwo1fly.put("formDetails", "family Medical history");
                objtwo1fly.put("details", "High Cholesterol");
                if (high_cholesterol.isChecked()) {
                    objtwo1fly.put("isCheck", true);

                } else {
                    objtwo1fly.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(objtwo1fly);


                JSONObject objtwo2fly = new JSONObject();
                objtwo2fly.put("formDetails", "family Medical history");
                objtwo2fly.put("details", "Astham");
                if (astham.isChecked()) {
                    objtwo2fly.put("isCheck", true);

                } else {
                    objtwo2fly.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(objtwo2fly);

                JSONObject objtwo3fly = new JSONObject();
                objtwo3fly.put("formDetails", "family Medical history");
                objtwo3fly.put("details", "Single Gene Disorders");
                if (single_gene_disorders.isChecked()) {
                    objtwo3fly.put("isCheck", true);

                } else {
                    objtwo3fly.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(objtwo3fly);

                JSONObject objtwo4fly = new JSONObject();
                objtwo4fly.put("formDetails", "family Medical history");
                objtwo4fly.put("details", "Any Kind of Cancer");
                if (any_kind_of_cancers.isChecked()) {
                    objtwo4fly.put("isCheck", true);

                } else {
                    objtwo4fly.put("isCheck", false);

                }
                FamilyMedicalHistoryarray.put(objtwo4fly);
                // Six family-history objects, from Diabetes to Any Kind of Cancer.
                mainobj.put("medicalHistory", FamilyMedicalHistoryarray);

            }
            else if(editedType.equals("Occupational details"))
            {
                //Occupational Habits

                JSONArray OccupationalHabitsarray = new JSONArray();
                JSONObject obj3 = new JSONObject();
                obj3.put("formDetails", "Occupational details");
                obj3.put("details", "Working Woman");
                if (working_women.isChecked()) {
                    obj3.put("isCheck", true);

                } else {
                    obj3.put("isCheck", false);

                }
                OccupationalHabitsarray.put(obj3);

                JSONObject objocc = new JSONObject();
                objocc.put("formDetails", "Occupational details");
                objocc.put("details", "House Wife");
                if (house_wife.isChecked()) {
                    objocc.put("isCheck", true);

                } else {
                    objocc.put("isCheck", false);

                }
                OccupationalHabitsarray.put(objocc);

                JSONObject objtwoocc = new JSONObject();
                objtwoocc.put("formDetails", "Occupational details");
                objtwoocc.put("details", "Travelling Job");
                if (travelling_job.isChecked()) {
                    objtwoocc.put("isCheck", true);

                } else {
                    objtwoocc.put("isCheck", false);

                }
                OccupationalHabitsarray.put(objtwoocc);

                // Three occupational objects: Working Woman, House Wife and Travelling Job.
                mainobj.put("medicalHistory", OccupationalHabitsarray);

            }
            else if(editedType.equals("Social Habits"))
            {
                //Social Habits

                JSONArray SocialHabitsarray = new JSONArray();
                JSONObject obj4 = new JSONObject();
                obj4.put("formDetails", "Social Habits");
                obj4.put("details", "Smoking");
                if (smoking.isChecked()) {
                    obj4.put("isCheck", true);

                } else {
                    obj4.put("isCheck", false);

                }
                SocialHabitsarray.put(obj4);

                JSONObject objsocial = new JSONObject();
                objsocial.put("formDetails", "Social Habits");
                objsocial.put("details", "Alcohol");
                if (alcohol.isChecked()) {
                    objsocial.put("isCheck", true);

                } else {
                    objsocial.put("isCheck", false);

                }
                SocialHabitsarray.put(objsocial);


                JSONObject objtwosocial = new JSONObject();
                objtwosocial.put("formDetails", "Social Habits");
                objtwosocial.put("details", "Narcotics");
                if (narcotics.isChecked()) {
                    objtwosocial.put("isCheck", true);

                } else {
                    objtwosocial.put("isCheck", false);

                }
                SocialHabitsarray.put(objtwosocial);
                // Three social-habit objects: Smoking, Alcohol and Narcotics.
                mainobj.put("medicalHistory", SocialHabitsarray);

            }
            else if(editedType.equals("Major illness"))
            {
                // One object per child of illness_sub_layout, in child order.
                JSONArray arrayFinal = new JSONArray();

                    // Blank fields are left out of the object, except details, which is always
                    // present and sent as "" when blank.
                    for (int i = 0; i < illness_sub_layout.getChildCount(); i++) {
                        JSONObject obj = new JSONObject();
                        View childAt = illness_sub_layout.getChildAt(i);
                        view_illness_info = (EditText) childAt.findViewById(R.id.et_illness);
                        view_illness_from = (TextView) childAt.findViewById(R.id.illness_from);
                        view_illness_to = (TextView) childAt.findViewById(R.id.illness_to);
                        view_illness_details = (EditText) childAt.findViewById(R.id.illness_details);
                        obj.put("formDetails", "Major illness");


                        // Row 0 takes its text from the fields bound in onCreateView, and its
                        // formId from illnessformId, or 0 when that is null.
                        if (i == 0) {
                            if (!illness_info.getText().toString().trim().isEmpty()) {
                                // The emptiness test trims, but the text sent is untrimmed, so "
                                // Flu " goes out with its spaces.
                                obj.put("historyDetails", illness_info.getText().toString());
                            }
                            if (!illness_from.getText().toString().trim().isEmpty()) {
                                obj.put("fromDate", illness_from.getText().toString());
                            }
                            if (!illness_to.getText().toString().trim().isEmpty()) {
                                obj.put("toDate", illness_to.getText().toString());
                            }
                            if (!illness_details.getText().toString().trim().isEmpty()) {
                                obj.put("details", illness_details.getText().toString());
                            } else {
                                obj.put("details", "");
                            }
                            if (illnessformId != null) {
                                obj.put("formId", illnessformId);

                            } else {
                                obj.put("formId", 0);
                            }

                        } else {
                            // Later rows take formId from majorIllnessList by the same index when
                            // the list has more than i elements. With 3 rows and 2 list elements,
                            // row 1 uses element 1's formId and row 2 is sent with 0.
                            if (majorIllnessList.size() > i) {
                                if (!view_illness_info.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_illness_info.getText().toString());
                                }
                                if (!view_illness_from.getText().toString().trim().isEmpty()) {
                                    obj.put("fromDate", view_illness_from.getText().toString());
                                }
                                Log.d("qiop","is "+view_illness_from.getText().toString());
                                if (!view_illness_to.getText().toString().trim().isEmpty()) {
                                    obj.put("toDate", view_illness_to.getText().toString());
                                }
                                // For rows after the first, the details test does not trim, so a
                                // details value of only spaces is sent as it is.
                                if (!view_illness_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_illness_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                obj.put("formId", majorIllnessList.get(i).getFormId());

                            } else {
                                if (!view_illness_info.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_illness_info.getText().toString());
                                }
                                if (!view_illness_from.getText().toString().trim().isEmpty()) {
                                    obj.put("fromDate", view_illness_from.getText().toString());
                                }

                                Log.d("qiop","is "+view_illness_from.getText().toString());
                                if (!view_illness_to.getText().toString().trim().isEmpty()) {
                                    obj.put("toDate", view_illness_to.getText().toString());
                                }
                                if (!view_illness_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_illness_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                // The Long 0 here and the int 0 used for row 0 both serialize as
                                // 0.
                                obj.put("formId", Long.parseLong("0"));

                            }
                        }
                        arrayFinal.put(obj);

                    }
                    mainobj.put("medicalHistoryDetails", arrayFinal);


            }
            else if(editedType.equals("Major surgeries"))
            {
                // json array for Surgeries details

                JSONArray arrayFinal1 = new JSONArray();

                    // The same row rules apply to surgeries. Row 0 comes from the fixed fields
                    // with surgeryformId or 0; later rows come from each child with
                    // majorSurgeriesList's formId by index, or 0.
                    for (int i = 0; i < surgeries_lay.getChildCount(); i++) {
                        JSONObject obj = new JSONObject();
                        View childAt = surgeries_lay.getChildAt(i);
                        view_surgeries_info = (EditText) childAt.findViewById(R.id.et_surgery);
                        view_surgeries_from = (TextView) childAt.findViewById(R.id.surgery_from);
                        view_surgeries_to = (TextView) childAt.findViewById(R.id.surgery_to);
                        view_surgeries_details = (EditText) childAt.findViewById(R.id.surgery_details);
                        obj.put("formDetails", "Major surgeries");


                        if (i == 0) {
                            if (!surgeries_info.getText().toString().trim().isEmpty()) {
                                obj.put("historyDetails", surgeries_info.getText().toString());
                            }
                            if (!surgeries_from.getText().toString().trim().isEmpty()) {
                                obj.put("fromDate", surgeries_from.getText().toString());
                            }
                            if (!surgeries_to.getText().toString().trim().isEmpty()) {
                                obj.put("toDate", surgeries_to.getText().toString());
                            }
                            if (!surgeries_details.getText().toString().isEmpty()) {
                                obj.put("details", surgeries_details.getText().toString());
                            } else {
                                obj.put("details", "");
                            }
                            if (surgeryformId != null) {
                                obj.put("formId", surgeryformId);
                            } else {
                                obj.put("formId", 0);
                            }
                        } else {
                            if (majorSurgeriesList.size() > i) {
                                if (!view_surgeries_info.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_surgeries_info.getText().toString());
                                }
                                if (!view_surgeries_from.getText().toString().trim().isEmpty()) {
                                    obj.put("fromDate", view_surgeries_from.getText().toString());
                                }
                                if (!view_surgeries_to.getText().toString().trim().isEmpty()) {
                                    obj.put("toDate", view_surgeries_to.getText().toString());
                                }
                                if (!view_surgeries_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_surgeries_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                obj.put("formId", majorSurgeriesList.get(i).getFormId());
                            } else {
                                if (!view_surgeries_info.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_surgeries_info.getText().toString());
                                }
                                if (!view_surgeries_from.getText().toString().trim().isEmpty()) {
                                    obj.put("fromDate", view_surgeries_from.getText().toString());
                                }
                                if (!view_surgeries_to.getText().toString().trim().isEmpty()) {
                                    obj.put("toDate", view_surgeries_to.getText().toString());
                                }
                                if (!view_surgeries_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_surgeries_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                obj.put("formId", Long.parseLong("0"));
                            }
                        }
                        arrayFinal1.put(obj);

                    }
                    mainobj.put("medicalHistoryDetails", arrayFinal1);

            }
            else if(editedType.equals("Drug Allergies"))
            {
                // json array for Drug Allergies details

                JSONArray arrayFinal3 = new JSONArray();

                    // Drug rows carry only historyDetails, details and formId; no dates are sent.
                    for (int i = 0; i < drug_lay.getChildCount(); i++) {
                        Log.d("test", "get child count is " + drug_lay.getChildCount());
                        JSONObject obj = new JSONObject();
                        View childAt = drug_lay.getChildAt(i);
                        view_drug_name = (EditText) childAt.findViewById(R.id.view_drug_name);
                        view_drug_details = (EditText) childAt.findViewById(R.id.drug_detailsext);
                        obj.put("formDetails", "Drug Allergies");

                        if (i == 0) {
                            if (!et_drug.getText().toString().trim().isEmpty()) {
                                obj.put("historyDetails", et_drug.getText().toString());
                            }
                            if (!drug_details.getText().toString().isEmpty()) {
                                obj.put("details", drug_details.getText().toString());
                            } else {
                                obj.put("details", "");
                            }
                            // A null drugformId gives formId 0 for the first drug row.
                            if (drugformId != null) {
                                obj.put("formId", drugformId);
                            } else {
                                obj.put("formId", 0);
                            }
                        } else {
                            if (drugAllergiesList.size() > i) {
                                if (!view_drug_name.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_drug_name.getText().toString());
                                }
                                if (!view_drug_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_drug_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                obj.put("formId", drugAllergiesList.get(i).getFormId());

                            } else {
                                if (!view_drug_name.getText().toString().trim().isEmpty()) {
                                    obj.put("historyDetails", view_drug_name.getText().toString());
                                }
                                if (!view_drug_details.getText().toString().isEmpty()) {
                                    obj.put("details", view_drug_details.getText().toString());
                                } else {
                                    obj.put("details", "");
                                }
                                obj.put("formId", Long.parseLong("0"));
                            }
                        }
                        arrayFinal3.put(obj);
                    }
                    mainobj.put("medicalHistoryDetails", arrayFinal3);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the request is sent even if building the body failed part way
        Log.d("testnmlll", "final obj is :  " + mainobj.toString());
        // The save shows the progress dialog, and both listeners below dismiss it.
        showProgressDialog();
        // editedType goes into the query string as written and matches the formDetails values in
        // the body.
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew(Request.Method.POST, "https://records.example/dot/api/encounter/op/" + patientId + "/editForm?type="+editedType,
                mainobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("histf","is https://records.example/dot/api/encounter/op/"+patientId+"/editForm?type="+editedType);

                try {
                    // On success the method shows the server's message as a toast, hides
                    // btn_physicalEditSave whatever section was saved, then refetches. A missing
                    // "message" throws before the refetch, so the lists are not refreshed in that
                    // case.
                    if (response.getBoolean("success")) {
                        showToast(response.getString("message"));
                        btn_physicalEditSave.setVisibility(View.GONE);

                        // The refetch clears and rebuilds every section, not only the one just
                        // saved.
                        getHistoryFormData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every reply is logged here, including those with success false, which get no
                // toast.
                Log.d("test", "response is  :  " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                // A failed save leaves the form as filled, so the same values can be submitted
                // again.
                showToast(getResources().getString(R.string.server_down));


            }
        });
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(volleyPostRequestNew);
        volleyPostRequestNew.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Copies historyFormModel into the form. Each checkbox takes its matching flag, and each
     * free-text section is rebuilt from its list: the first element goes into the fixed fields and
     * each further element into a newly inflated row. Needs a non-null historyFormModel, which
     * holds only when the intent carried the historyFormModel extra.
     */
    public void ShowData(){



        // Each box is set in both directions, so a false flag clears a box the user had checked.
        if(historyFormModel.isBlindness()){
            blindness.setChecked(true);
        }
        else{
            blindness.setChecked(false);
        }

        if(historyFormModel.isDeafness()){
            deafness.setChecked(true);
        }
        else{
            deafness.setChecked(false);
        }

        if(historyFormModel.isDumbness()){
            dumbness.setChecked(true);
        }
        else{
            dumbness.setChecked(false);
        }

        if(historyFormModel.isFacial_disformation()){
            facial_disformation.setChecked(true);
        }
        else{
            facial_disformation.setChecked(false);
        }

        if(historyFormModel.isCleft_plate()){
            cleft_plate.setChecked(true);
        }
        else{
            cleft_plate.setChecked(false);
        }

        if(historyFormModel.isStammering()){
            stammering.setChecked(true);
        }
        else{
            stammering.setChecked(false);
        }

        if(historyFormModel.isHandicapped_legs()){
            handicapped_legs.setChecked(true);
        }
        else{
            handicapped_legs.setChecked(false);
        }

        if(historyFormModel.isHandicapped_hands()){
            handicapped_hands.setChecked(true);
        }
        else{
            handicapped_hands.setChecked(false);
        }

        if(historyFormModel.isBent_spine()){
            bent_spine.setChecked(true);
        }
        else{
            bent_spine.setChecked(false);
        }

        if(historyFormModel.isDiabetes()){
            diabetes.setChecked(true);
        }
        else{
            diabetes.setChecked(false);
        }

        if(historyFormModel.isHyper_tension()){
            hyper_tension.setChecked(true);
        }
        else{
            hyper_tension.setChecked(false);
        }

        if(historyFormModel.isHigh_cholesterol()){
            high_cholesterol.setChecked(true);
        }
        else{
            high_cholesterol.setChecked(false);
        }

        if(historyFormModel.isAstham()){
            astham.setChecked(true);
        }
        else{
            astham.setChecked(false);
        }


        if(historyFormModel.isSingle_gene_disorders()){
            single_gene_disorders.setChecked(true);
        }
        else{
            single_gene_disorders.setChecked(false);
        }


        if(historyFormModel.isAny_kind_of_cancers()){
            any_kind_of_cancers.setChecked(true);
        }
        else{
            any_kind_of_cancers.setChecked(false);
        }


        if(historyFormModel.isWorking_women()){
            working_women.setChecked(true);
        }
        else{
            working_women.setChecked(false);
        }


        if(historyFormModel.isHouse_wife()){
            house_wife.setChecked(true);
        }
        else{
            house_wife.setChecked(false);
        }


        if(historyFormModel.isTravelling_job()){
            travelling_job.setChecked(true);
        }
        else{
            travelling_job.setChecked(false);
        }


        if(historyFormModel.isSmoking()){
            smoking.setChecked(true);
        }
        else{
            smoking.setChecked(false);
        }


        if(historyFormModel.isAlcohol()){
            alcohol.setChecked(true);
        }
        else{
            alcohol.setChecked(false);
        }


        if(historyFormModel.isNarcotics()){
            narcotics.setChecked(true);
        }
        else{
            narcotics.setChecked(false);
        }

        // keep only the first row of each section; remove from the end so no row is skipped
        if(illness_sub_layout.getChildCount() > 0){
            // With 4 children, i runs 3, 2, 1 and child 0 remains; with 1 child the loop body
            // never runs.
            for (int i = illness_sub_layout.getChildCount() - 1; i > 0; i--){
                illness_sub_layout.removeViewAt(i);
            }
        }

        if(surgeries_lay.getChildCount() > 0){
            for (int i = surgeries_lay.getChildCount() - 1; i > 0; i--){
                surgeries_lay.removeViewAt(i);
            }
        }

        if(drug_lay.getChildCount() > 0){
            for (int i = drug_lay.getChildCount() - 1; i > 0; i--){
                drug_lay.removeViewAt(i);
            }
        }

        // With 3 illnesses the container ends up with child 0 plus two inflated rows, which
        // matches the indexes that savePatientHistory and validateMajorIllness walk.
        for (int i = 0; i < historyFormModel.getMajorIllnessList().size(); i++){


            // An empty list leaves the fixed first-row fields with whatever text they already
            // held.
            if(i == 0){
                illness_info.setText(historyFormModel.getMajorIllnessList().get(i).getHistoryDetails());
                txt_illness_from.setText(historyFormModel.getMajorIllnessList().get(i).getFromDate());
                txt_illness_to.setText(historyFormModel.getMajorIllnessList().get(i).getToDate());
                illness_details.setText(historyFormModel.getMajorIllnessList().get(i).getDetails());

            }
            else{

                // The row is inflated against the container so its layout params apply, but not
                // attached (false), then added explicitly. It becomes child i, so childAt and view
                // are the same view.
                View view = getLayoutInflater().inflate(R.layout.iilinesstype_layout,illness_sub_layout, false);
                illness_sub_layout.addView(view);
                View childAt = illness_sub_layout.getChildAt(i);
                view_illness_info = (EditText)view.findViewById(R.id.et_illness);
                view_illness_from =(TextView) view.findViewById(R.id.illness_from);
                view_illness_to = (TextView)view.findViewById(R.id.illness_to);
                view_illness_details =(EditText) view. findViewById(R.id.illness_details);
                // close_illness is rebound for each inflated row and ends on the last one.
                close_illness = (Button) view.findViewById(R.id.illness_close_button);

                view_illness_info.setText(historyFormModel.getMajorIllnessList().get(i).getHistoryDetails());
                view_illness_from.setText(historyFormModel.getMajorIllnessList().get(i).getFromDate());
                view_illness_to.setText(historyFormModel.getMajorIllnessList().get(i).getToDate());
                view_illness_details.setText(historyFormModel.getMajorIllnessList().get(i).getDetails());
            }
        }

        // Surgeries follow the same pattern: the first element fills the fixed surgery fields and
        // each further one fills an inflated surgeries_layout row.
        for (int i = 0; i < historyFormModel.getMajorSurgeriesList().size(); i++){


            if(i == 0){
                surgeries_info.setText(historyFormModel.getMajorSurgeriesList().get(i).getHistoryDetails());
                surgeries_from.setText(historyFormModel.getMajorSurgeriesList().get(i).getFromDate());
                surgeries_to.setText(historyFormModel.getMajorSurgeriesList().get(i).getToDate());
                surgeries_details.setText(historyFormModel.getMajorSurgeriesList().get(i).getDetails());

            }
            else{

                // The inflated row's fields use the surgery ids that validateMajorSurgeries and
                // savePatientHistory look up inside each child.
                View view = getLayoutInflater().inflate(R.layout.surgeries_layout,surgeries_lay, false);
                surgeries_lay.addView(view);
                JSONObject obj = new JSONObject();
                View childAt = surgeries_lay.getChildAt(i);
                view_surgeries_info = (EditText)view.findViewById(R.id.et_surgery);
                view_surgeries_from =(TextView) view.findViewById(R.id.surgery_from);
                view_surgeries_to = (TextView)view.findViewById(R.id.surgery_to);
                view_surgeries_details =(EditText) view. findViewById(R.id.surgery_details);
                close_surgery = (Button) view.findViewById(R.id.academic_close_buttonOne);
                view_surgeries_info.setText(historyFormModel.getMajorSurgeriesList().get(i).getHistoryDetails());
                view_surgeries_from.setText(historyFormModel.getMajorSurgeriesList().get(i).getFromDate());
                view_surgeries_to.setText(historyFormModel.getMajorSurgeriesList().get(i).getToDate());
                view_surgeries_details.setText(historyFormModel.getMajorSurgeriesList().get(i).getDetails());
            }
        }

        // Drugs follow the same pattern with only a name and details per row.
        for (int i = 0; i < historyFormModel.getDrugAllergiesList().size(); i++){
            JSONObject obj = new JSONObject();
            if(i == 0){
                // The first drug fills et_drug and drug_details only, because drug rows have no
                // dates.
                et_drug.setText(historyFormModel.getDrugAllergiesList().get(i).getHistoryDetails());
                drug_details.setText(historyFormModel.getDrugAllergiesList().get(i).getDetails());

            }
            else{

                // Each further drug inflates a druglayout row, whose values are read back through
                // view_drug_name and drug_detailsext.
                View view = getLayoutInflater().inflate(R.layout.druglayout,drug_lay, false);
                drug_lay.addView(view);
                View childAt = drug_lay.getChildAt(i);
                Log.d("test","val is "+historyFormModel.getDrugAllergiesList().size() + drug_lay.getChildCount());
                view_drug_name = (EditText) view.findViewById(R.id.view_drug_name);
                view_drug_details = (EditText) view.findViewById(R.id.drug_detailsext);
                close_drug = (Button) view.findViewById(R.id.academic_close_buttonOne);
                // This log call dereferences getHistoryDetails(), so every drug after the first
                // needs a non-null historyDetails.
                Log.d("test","val is "+historyFormModel.getDrugAllergiesList().get(i).getHistoryDetails() + historyFormModel.getDrugAllergiesList().get(i).getHistoryDetails().isEmpty());
                view_drug_name.setText(historyFormModel.getDrugAllergiesList().get(i).getHistoryDetails());
                view_drug_details.setText(historyFormModel.getDrugAllergiesList().get(i).getDetails());
            }
        }
    }

    /**
     * The toolbar's home button acts like the back button, and returning true marks the event as
     * handled. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                getActivity().onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
