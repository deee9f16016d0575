/*
 * Mutable data holder for a branch and a provider branch: names, locations, ids, a list of branch
 * ids and a selection flag, each read and written only through a plain getter and setter.
 */
package com.evlevan.dot.doctormodels;

import java.util.ArrayList;

public  class BranchModel {

    String branchName;
    String branchLocation;
    /**
     * Boxed Integer ids stay null until set; unboxing an unset id into an int throws
     * NullPointerException.
     */
    Integer branchId;
    /**
     * The getter returns this same list object, so changes made through it show in the model.
     */
    ArrayList<Integer> branchids;
    String providerBranchName;
    String providerBranchLocation;
    Integer providerBrachId;



    /**
     * Starts false; isSelected and setSelected are its only accessors.
     */
    private boolean selected;


    public String getBranchLocation() {
        return branchLocation;
    }

    public void setBranchLocation(String branchLocation) {
        this.branchLocation = branchLocation;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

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
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }




}
