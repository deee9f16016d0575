/*
 * Plain holder for one notification message. It carries the text, date and type as strings, an
 * optional attached file with its name and type, the sender's first name, and numeric patient and
 * provider ids. Setters store values without checks, so string fields start null and int fields
 * start at 0.
 */
package com.evlevan.dot.PatientModels;

public class NotificationsModel {

    private int messageId;
    private String message;
    private String date;
    private String type;
    private String file;
    private String fileName;
    private String fileType;
    private String firstName;
    /**
     * The patient and provider ids are primitive ints, so an id that was never set reads as 0
     * rather than null and cannot be told apart from a real id of 0.
     */
    private int patientId;
    private int providerId;

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }
}
