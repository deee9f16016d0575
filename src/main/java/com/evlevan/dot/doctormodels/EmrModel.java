/*
 * Flat, mutable data holder that one class uses for several groups of values: identifiers and
 * dates, patient contact details, drug prescription values, vital-sign readings and a selection
 * flag. No field depends on another and nothing is validated. A given instance may therefore fill
 * only some groups while the rest keep their defaults: null for Strings, false for selected, 0 for
 * noOfDays and "Active" for status.
 */
package com.evlevan.dot.doctormodels;

public class EmrModel {

    /**
     * These twelve fields are public, so callers can read or write them directly as well as
     * through the accessors below, and both routes touch the same value. category, encLabLinkId
     * and encounterOrderId have getters here but are set by direct assignment.
     */
    public String name, category, id, issuedDate, createdBy, encLabLinkId, encounterOrderId, patientId, patientName, patMobile, answer, date;
    private String encPharmLinkId;
    private String patientOPID;
    /**
     * Starts as "Active" rather than null, so getStatus returns that value until setStatus
     * replaces it, possibly with null.
     */
    private String status = "Active";
    private String newFileName;
    /**
     * Defaults to false, so a fresh instance reports unselected until setSelected(true) is called.
     */
    private boolean selected;
    private String drugName;
    private String drugQuantity;
    /**
     * This is the only int field, so an instance whose day count is never set reports 0, not null.
     * Callers cannot tell an unset value from a real zero.
     */
    private int noOfDays;
    private String dosage;
    private String perOralValue;
    private String specialInstructions;
    private String encounterVitalsignId;
    private String vitalSignId;
    private String vitalsign;
    private String value1;
    /**
     * creationDate is separate from date and issuedDate above; each has its own accessor and none
     * is derived from another.
     */
    private String creationDate;
    /**
     * mobile is a separate field from the public patMobile, and setting one does not change the
     * other.
     */
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEncLabLinkId() {
        return encLabLinkId;
    }

    public String getEncounterOrderId() {
        return encounterOrderId;
    }

    public String getEncPharmLinkId() {
        return encPharmLinkId;
    }

    public void setEncPharmLinkId(String encPharmLinkId) {
        this.encPharmLinkId = encPharmLinkId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatMobile() {
        return patMobile;
    }

    public void setPatMobile(String patMobile) {
        this.patMobile = patMobile;
    }

    public String getPatientOPID() {
        return patientOPID;
    }

    public void setPatientOPID(String patientOPID) {
        this.patientOPID = patientOPID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setDrugQuantity(String drugQuantity) {
        this.drugQuantity = drugQuantity;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getPerOralValue() {
        return perOralValue;
    }

    public void setPerOralValue(String perOralValue) {
        this.perOralValue = perOralValue;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getEncounterVitalsignId() {
        return encounterVitalsignId;
    }

    public void setEncounterVitalsignId(String encounterVitalsignId) {
        this.encounterVitalsignId = encounterVitalsignId;
    }

    public String getVitalSignId() {
        return vitalSignId;
    }

    public void setVitalSignId(String vitalSignId) {
        this.vitalSignId = vitalSignId;
    }

    public String getVitalsign() {
        return vitalsign;
    }

    public void setVitalsign(String vitalsign) {
        this.vitalsign = vitalsign;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
