/*
 * Holds one medical history entry as two field sets that PmrDeletedListsAdapter reads depending on
 * the entry type. historyDetailsEdit, fromdateEdit, todateEdit, details and modifiedDate serve
 * illness, surgery and allergy entries. medicalHistorydetails, medicalHistorymodifiedDate and
 * status serve all other types. The remaining fields have plain accessors.
 */
package com.evlevan.dot.PatientModels;

public class HistoryModel {

    /**
     * Boxed Long, so an id can be null, and unboxing a null one into a long throws
     * NullPointerException.
     */
    private Long formId;
    private Long historyId;
    private String details;
    private String historyDetails;
    private String fromDate;
    private String toDate;
    private String historyDetailsEdit;
    /**
     * The adapter calls equals on fromdateEdit and todateEdit, so both must be set to a string,
     * "null" for an absent date, before binding.
     */
    private String fromdateEdit;
    private String todateEdit;
    private String modifiedDate;
    private String medicalHistorydetails;
    private String medicalHistorymodifiedDate;
    /**
     * Defaults to false, which the adapter shows as Not selected.
     */
    private boolean status;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getHistoryDetails() {
        return historyDetails;
    }

    public void setHistoryDetails(String historyDetails) {
        this.historyDetails = historyDetails;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getHistoryDetailsEdit() {
        return historyDetailsEdit;
    }

    public void setHistoryDetailsEdit(String historyDetailsEdit) {
        this.historyDetailsEdit = historyDetailsEdit;
    }

    public String getFromdateEdit() {
        return fromdateEdit;
    }

    public void setFromdateEdit(String fromdateEdit) {
        this.fromdateEdit = fromdateEdit;
    }

    public String getTodateEdit() {
        return todateEdit;
    }

    public void setTodateEdit(String todateEdit) {
        this.todateEdit = todateEdit;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getMedicalHistorydetails() {
        return medicalHistorydetails;
    }

    public void setMedicalHistorydetails(String medicalHistorydetails) {
        this.medicalHistorydetails = medicalHistorydetails;
    }

    public String getMedicalHistorymodifiedDate() {
        return medicalHistorymodifiedDate;
    }

    public void setMedicalHistorymodifiedDate(String medicalHistorymodifiedDate) {
        this.medicalHistorymodifiedDate = medicalHistorymodifiedDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
