/*
 * Plain holder for a companion's first name, patient id, group id and name, a file name and a
 * relationship name, exposed through getters and setters.
 */
package com.evlevan.dot.PatientModels;

public class CompanionNamesModel {

    private String firstName;
    private String patientId;
    private String groupId;
    private String groupName;
    private String newFileName;
    private String relationshipName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    /**
     * relationshipName has only a getter; no method in this class assigns it, so it starts as
     * null.
     */
    public String getRelationshipName() {
        return relationshipName;
    }
}
