/*
 * Read-only holder for a hospital, country and state name. It has no setters and no constructor
 * arguments, so each getter returns null unless the field is assigned reflectively.
 */
package com.evlevan.dot.doctormodels;

public class RegDropdownsModel {

    private String hospitalName;
    private String countryName;
    private String stateName;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getStateName() {
        return stateName;
    }
}
