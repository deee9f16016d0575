/*
 * Mutable holder for one provider request. It stores the request id, creation date, status id and
 * status name, plus the patient's name, age, mobile number, email, address and image URL, all as
 * Strings without checks.
 */
package com.evlevan.dot.doctormodels;

public class PatReqModel {

    private String providerRequestId;
    private String createdDate;
    /**
     * patient is a plain String rather than a nested object, so only text about the patient
     * travels with the request.
     */
    private String patient;
    /**
     * The age is text, not a number. The underscores in pat_age and img_url carry into getPat_age,
     * setPat_age, getImg_url and setImg_url.
     */
    private String pat_age;
    private String mobileNumber;
    private String emailId;
    private String address;
    private String img_url;
    /**
     * The status is held twice, as an id and as a name; setting one does not update the other.
     */
    private String providerRequestStatusId;
    private String providerRequestStatusName;

    public String getProviderRequestId() {
        return providerRequestId;
    }

    public void setProviderRequestId(String providerRequestId) {
        this.providerRequestId = providerRequestId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getPat_age() {
        return pat_age;
    }

    public void setPat_age(String pat_age) {
        this.pat_age = pat_age;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setProviderRequestStatusId(String providerRequestStatusId) {
        this.providerRequestStatusId = providerRequestStatusId;
    }

    public String getProviderRequestStatusName() {
        return providerRequestStatusName;
    }

    public void setProviderRequestStatusName(String providerRequestStatusName) {
        this.providerRequestStatusName = providerRequestStatusName;
    }
}
