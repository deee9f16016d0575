/*
 * Holds one unavailable date and its session value as plain strings; the setters fill them while
 * the response is parsed, and the adapter reads them when it binds a row.
 */
package com.evlevan.dot.drtimings;

public class DrTimingsModelCls {
    String availabilityDate;

    public String getAvailabilityDate() {
        return availabilityDate;
    }

    public void setAvailabilityDate(String availabilityDate) {
        this.availabilityDate = availabilityDate;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    String  available;
}
