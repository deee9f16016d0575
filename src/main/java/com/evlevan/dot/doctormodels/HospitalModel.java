/*
 * Pairs an int hospital id with its name; an instance whose id was never set reports 0.
 */
package com.evlevan.dot.doctormodels;

public class HospitalModel {

    private int hospitalId;
    private String hospitalName;

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }
}
