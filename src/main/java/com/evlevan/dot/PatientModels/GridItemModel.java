/*
 * Holds one grid entry's text fields (patient, lab and encounter link identifiers, a date,
 * category, title, image reference and creator) as plain Strings with getter and setter pairs.
 * Every field is public, so callers can read or write it directly without the accessors, and both
 * routes reach the same storage. Implementing Serializable lets an instance pass through Java
 * object serialization, and because each field is a String the whole object serializes without
 * extra handling.
 */
package com.evlevan.dot.PatientModels;

import java.io.Serializable;

public class GridItemModel implements Serializable {


    /**
     * Each field starts null until it is set. No accessor checks or converts its value, so a null
     * or empty String is stored and returned exactly as given.
     */
    public String patId, date, categoryId, title, image, encounterFileLinkId, createdBy;
    public String patName, patMobileNum, labId,encLabLinkId,encPharmLinkId;

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getEncLabLinkId() {
        return encLabLinkId;
    }

    public void setEncLabLinkId(String encLabLinkId) {
        this.encLabLinkId = encLabLinkId;
    }

    public String getEncPharmLinkId() {
        return encPharmLinkId;
    }

    public void setEncPharmLinkId(String encPharmLinkId) {
        this.encPharmLinkId = encPharmLinkId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEncounterFileLinkId() {
        return encounterFileLinkId;
    }

    public void setEncounterFileLinkId(String encounterFileLinkId) {
        this.encounterFileLinkId = encounterFileLinkId;
    }

    public String getCreatedBy(){
        return createdBy;
    }

    public void setCreatedBy(String createdBy){
        this.createdBy= createdBy;
    }
    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatMobileNum() {
        return patMobileNum;
    }

    public void setPatMobileNum(String patMobileNum) {
        this.patMobileNum = patMobileNum;
    }

    public String getLabId() {
        return labId;
    }

    public void setLabId(String labId) {
        this.labId = labId;
}
}
