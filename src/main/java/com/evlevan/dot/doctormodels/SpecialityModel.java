/*
 * Pairs a speciality id with its name, both as Strings; because the id is text, comparisons need
 * equals rather than ==.
 */
package com.evlevan.dot.doctormodels;

public class SpecialityModel {

    private String specialityId;
    private String speciality;

    public String getSpecialityId() {
        return specialityId;
    }

    public void setSpecialityId(String specialityId) {
        this.specialityId = specialityId;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }
}
