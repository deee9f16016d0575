/*
 * Mutable data holder for one chat-list entry. It records the chat room, the doctor, the patient,
 * a pharmacy or lab party with their names, a message text, a message count, a creation date, an
 * enabled flag and a file name. Every value is a String that the setters store unchanged, with no
 * parsing or checks.
 */
package com.evlevan.dot.doctormodels;

public class DrChatListModel {

    private String id;
    private String chatRoom;
    private String doctorId;
    private String patientId;
    private String patientName;
    private String pharmacyLabId;
    private String pharmacyLabName;
    private String message;
    /**
     * The count is held as text rather than a number, so any arithmetic on it needs parsing first,
     * and an unset count reads back as null.
     */
    private String totalMessagesCount;
    private String createdDate;
    /**
     * Also text, not a boolean; the class does not check which values are stored here.
     */
    private String isenabled;
    /**
     * The file name is stored as given; this class neither builds nor validates it.
     */
    private String newFileName;

    public void setId(String id) {
        this.id = id;
    }

    public String getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(String chatRoom) {
        this.chatRoom = chatRoom;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public String getPharmacyLabId() {
        return pharmacyLabId;
    }

    public void setPharmacyLabId(String pharmacyLabId) {
        this.pharmacyLabId = pharmacyLabId;
    }

    public String getPharmacyLabName() {
        return pharmacyLabName;
    }

    public void setPharmacyLabName(String pharmacyLabName) {
        this.pharmacyLabName = pharmacyLabName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotalMessagesCount(String totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getIsenabled() {
        return isenabled;
    }

    public void setIsenabled(String isenabled) {
        this.isenabled = isenabled;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }
}
