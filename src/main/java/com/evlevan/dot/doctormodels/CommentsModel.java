/*
 * Read-only holder for one comment: the patient's name and image, the comment text and its
 * creation date, all strings exposed through getters only.
 */
package com.evlevan.dot.doctormodels;

public class CommentsModel {

    private String patient;
    private String patient_image;
    private String comment;
    private String creationDate;

    public String getPatient() {
        return patient;
    }

    public String getPatient_image() {
        return patient_image;
    }

    public String getComment() {
        return comment;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
