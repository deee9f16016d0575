/*
 * Read-only holder for a city name, with a getter and no setter.
 */
package com.evlevan.dot.doctormodels;

public class CityData {

    private String cityName;

    public String getCityName() {
        return cityName;
    }
}
