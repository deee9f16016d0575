/*
 * Mutable data holder for one provider branch: name, location, id, a list of branch ids and a
 * selection flag, with a plain getter and setter for each.
 */
package com.evlevan.dot.doctormodels;

import java.util.ArrayList;

public  class ProviderBranchModel {



    ArrayList<Integer> branchids;
    String providerBranchName;
    String providerBranchLocation;
    /**
     * Null until set; unboxing it into an int before then throws NullPointerException.
     */
    Integer providerBrachId;
    /**
     * Exposed as isSelected and setSelected, the same accessor names BranchModel uses for its own
     * flag; starts false.
     */
    private boolean providerSelected;



    public ArrayList<Integer> getBranchids() {
        return branchids;
    }

    public void setBranchids(ArrayList<Integer> branchids) {
        this.branchids = branchids;
    }

    public String getProviderBranchName() {
        return providerBranchName;
    }

    public void setProviderBranchName(String providerBranchName) {
        this.providerBranchName = providerBranchName;
    }

    public String getProviderBranchLocation() {
        return providerBranchLocation;
    }

    public void setProviderBranchLocation(String providerBranchLocation) {
        this.providerBranchLocation = providerBranchLocation;
    }



    public Integer getProviderBrachId() {
        return providerBrachId;
    }

    public void setProviderBrachId(Integer providerBrachId) {
        this.providerBrachId = providerBrachId;
    }


    public boolean isSelected() {
        return providerSelected;
    }

    public void setSelected(boolean selected) {
        this.providerSelected = selected;
    }




}
