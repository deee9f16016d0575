/*
 * General-purpose record that pairs an id and a name with optional extra details. These are
 * contact and address data, qualification and experience, a registration key, a file name,
 * patient, provider and opId values, and call details. Each value is a String that the setters
 * store as given, so unset fields read back as null.
 */
package com.evlevan.dot.doctormodels;

public class IdNameModel {

    private String id;
    private String name;
    private String address;
    /**
     * The zip code is kept as a String, which preserves any leading zeros that a numeric type
     * would drop.
     */
    private String zipcode;
    private String qualification;
    private String experience;
    /**
     * The spelling regesterKey carries into the getter and setter names, so callers must match it
     * exactly.
     */
    private String regesterKey;
    private String email;
    private String newFileName;
    private String patientId;
    private String providerId;
    private String opId;
    private String callType;
    /**
     * Like every other field here, this is text, so a caller that needs the count as a number must
     * parse it and handle null.
     */
    private String callsCount;
    /**
     * Date and time share one String, whose format is whatever the caller supplies, since nothing
     * here parses it.
     */
    private String dateTime;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getRegesterKey() {
        return regesterKey;
    }

    public void setRegesterKey(String regesterKey) {
        this.regesterKey = regesterKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallsCount() {
        return callsCount;
    }

    public void setCallsCount(String callsCount) {
        this.callsCount = callsCount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
