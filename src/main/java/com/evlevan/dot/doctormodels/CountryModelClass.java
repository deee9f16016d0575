/*
 * Read-only holder for a country name, exposed only through its getter.
 */
package com.evlevan.dot.doctormodels;

public class CountryModelClass {

    private String countryName;

    public String getCountryName() {
        return countryName;
    }
}
