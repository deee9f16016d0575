/*
 * Holds one state name, read-only; it stays null unless set reflectively.
 */
package com.evlevan.dot.doctormodels;

public class StateModelClass {

    private String stateName;

    public String getStateName() {
        return stateName;
    }
}
