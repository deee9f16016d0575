/*
 * Mutable holder for one booking notification. It carries the booking id and status, a name, a
 * reason, a call type, the date and start time, and patient and doctor ids, all as Strings stored
 * without checks.
 */
package com.evlevan.dot.doctormodels;

public class NotificationsModelDr {

    private String bookingID;
    private String bookingStatus;
    private String name;
    private String reason;
    private String callType;
    /**
     * The date and the start time are two separate Strings, and nothing here combines or parses
     * them.
     */
    private String date;
    private String appointmentStartTime;
    /**
     * The uppercase ID suffix in patientID and bookingID carries into the accessor names, so
     * callers must match that casing.
     */
    private String patientID;
    private String patientOPID;
    private String doctorId;

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * The accessors for name are spelled getname and setname, all lowercase, so code calling them
     * must use that exact spelling.
     */
    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public void setAppointmentStartTime(String appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getPatientOPID() {
        return patientOPID;
    }

    public void setPatientOPID(String patientOPID) {
        this.patientOPID = patientOPID;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
