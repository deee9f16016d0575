/*
 * Captures one history form: an identifier and creation date as Strings, a fixed set of yes/no
 * flags for conditions, disabilities and lifestyle, and three lists of HistoryModel entries for
 * illnesses, surgeries and drug allergies. Each field has one accessor pair that only stores or
 * returns the value, with no validation or rules across fields. The boolean accessors use the is
 * prefix with the field name kept verbatim, underscores included, so JavaBeans-style introspection
 * sees properties such as facial_disformation. Unlike GridItemModel, this class does not implement
 * Serializable.
 */
package com.evlevan.dot.PatientModels;

import java.util.List;

public class HistoryFormModel {


    /**
     * These fields have package access, so code in the same package can read and write them
     * without the accessors, and a setter is not the only way a value can change.
     */
    String opId;
    String creationDate;
    /**
     * Every flag is a primitive boolean that starts false, so a form whose answer was never set
     * reads the same as one answered no.
     */
    boolean blindness ,deafness , dumbness, facial_disformation , cleft_plate;
    boolean stammering, handicapped_legs, handicapped_hands ,bent_spine, diabetes;
   boolean hyper_tension, high_cholesterol, astham, single_gene_disorders;
    boolean any_kind_of_cancers;
    /**
     * The lifestyle flags are independent of each other, and nothing stops working_women and
     * house_wife from both being true.
     */
    boolean working_women,house_wife, travelling_job, smoking, alcohol, narcotics;

    /**
     * The three lists start null, not empty, until a setter runs, so callers that iterate a fresh
     * model must check for null first.
     */
    private List<HistoryModel> majorIllnessList;
    private List<HistoryModel> majorSurgeriesList;
    private List<HistoryModel> drugAllergiesList;




    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isBlindness() {
        return blindness;
    }

    public void setBlindness(boolean blindness) {
        this.blindness = blindness;
    }

    public boolean isDeafness() {
        return deafness;
    }

    public void setDeafness(boolean deafness) {
        this.deafness = deafness;
    }

    public boolean isDumbness() {
        return dumbness;
    }

    public void setDumbness(boolean dumbness) {
        this.dumbness = dumbness;
    }

    public boolean isFacial_disformation() {
        return facial_disformation;
    }

    public void setFacial_disformation(boolean facial_disformation) {
        this.facial_disformation = facial_disformation;
    }

    public boolean isCleft_plate() {
        return cleft_plate;
    }

    public void setCleft_plate(boolean cleft_plate) {
        this.cleft_plate = cleft_plate;
    }

    public boolean isStammering() {
        return stammering;
    }

    public void setStammering(boolean stammering) {
        this.stammering = stammering;
    }

    public boolean isHandicapped_legs() {
        return handicapped_legs;
    }

    public void setHandicapped_legs(boolean handicapped_legs) {
        this.handicapped_legs = handicapped_legs;
    }

    public boolean isHandicapped_hands() {
        return handicapped_hands;
    }

    public void setHandicapped_hands(boolean handicapped_hands) {
        this.handicapped_hands = handicapped_hands;
    }

    public boolean isBent_spine() {
        return bent_spine;
    }

    public void setBent_spine(boolean bent_spine) {
        this.bent_spine = bent_spine;
    }

    public boolean isDiabetes() {
        return diabetes;
    }

    public void setDiabetes(boolean diabetes) {
        this.diabetes = diabetes;
    }

    public boolean isHyper_tension() {
        return hyper_tension;
    }

    public void setHyper_tension(boolean hyper_tension) {
        this.hyper_tension = hyper_tension;
    }

    public boolean isHigh_cholesterol() {
        return high_cholesterol;
    }

    public void setHigh_cholesterol(boolean high_cholesterol) {
        this.high_cholesterol = high_cholesterol;
    }

    public boolean isAstham() {
        return astham;
    }

    public void setAstham(boolean astham) {
        this.astham = astham;
    }

    public boolean isSingle_gene_disorders() {
        return single_gene_disorders;
    }

    public void setSingle_gene_disorders(boolean single_gene_disorders) {
        this.single_gene_disorders = single_gene_disorders;
    }

    public boolean isAny_kind_of_cancers() {
        return any_kind_of_cancers;
    }

    public void setAny_kind_of_cancers(boolean any_kind_of_cancers) {
        this.any_kind_of_cancers = any_kind_of_cancers;
    }

    public boolean isWorking_women() {
        return working_women;
    }

    public void setWorking_women(boolean working_women) {
        this.working_women = working_women;
    }

    public boolean isHouse_wife() {
        return house_wife;
    }

    public void setHouse_wife(boolean house_wife) {
        this.house_wife = house_wife;
    }

    public boolean isTravelling_job() {
        return travelling_job;
    }

    public void setTravelling_job(boolean travelling_job) {
        this.travelling_job = travelling_job;
    }

    public boolean isSmoking() {
        return smoking;
    }

    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public boolean isNarcotics() {
        return narcotics;
    }

    public void setNarcotics(boolean narcotics) {
        this.narcotics = narcotics;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or clearing the result
     * changes this model. The setter likewise keeps the caller's list by reference.
     */
    public List<HistoryModel> getMajorIllnessList() {
        return majorIllnessList;
    }

    public void setMajorIllnessList(List<HistoryModel> majorIllnessList) {
        this.majorIllnessList = majorIllnessList;
    }

    public List<HistoryModel> getMajorSurgeriesList() {
        return majorSurgeriesList;
    }

    public void setMajorSurgeriesList(List<HistoryModel> majorSurgeriesList) {
        this.majorSurgeriesList = majorSurgeriesList;
    }

    public List<HistoryModel> getDrugAllergiesList() {
        return drugAllergiesList;
    }

    public void setDrugAllergiesList(List<HistoryModel> drugAllergiesList) {
        this.drugAllergiesList = drugAllergiesList;
    }
}
