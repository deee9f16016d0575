/*
 * Describes an offer or package that can be purchased. It holds display fields such as name,
 * dates, hospital, doctor and speciality, integer identifiers and an amount, raw JSONArray charge
 * data, and lists of package-detail and purchase identifiers. The accessors only store and return
 * values and never parse the JSON arrays or dates. toString builds a one-line debug string from a
 * subset of the fields, and the nested charges class holds a single name-amount pair as Strings.
 */
package com.evlevan.dot.PatientModels;

import java.util.ArrayList;

import org.json.JSONArray;

public class OfferModel {

    private String Offername, startDate, endDate, hospitalName, doctorName,speciality;
    /**
     * chargeList and serviceCharge keep org.json arrays as given, so their element layout is
     * whatever the producer supplied. The getters return the same JSONArray objects, so edits made
     * through them change this model.
     */
    JSONArray chargeList;
    JSONArray serviceCharge;
    private String chargeName, chargeAmount;
    /**
     * Each int field defaults to 0 when never set, so an unset patientid, packageid or
     * purchasedOrderId reads as 0. amount holds only whole numbers, while chargeAmount is kept as
     * a String.
     */
    private int patientid,packageid,amount,purchasedOrderId;
    private ArrayList<Integer> packagedetId;
    private ArrayList<Integer> purchaseId;
    /**
     * purchaseStatus is a Boolean wrapper, so it can be null as well as true or false. Unboxing it
     * into a boolean while it is null throws NullPointerException.
     */
    private Boolean purchaseStatus;


    /**
     * Includes the name, dates, hospital, doctor, charge name and amount, the int ids and
     * chargeList. chargeList is rendered through JSONArray's own toString as JSON text, or as null
     * when unset. For example, an offer named Basic with amount 500 begins
     * OfferModel{Offername='Basic' and contains amount=500.
     */
    @Override
    public String toString() {
        return "OfferModel{" +
                "Offername='" + Offername + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", hospitalName='" + hospitalName + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", chargeName='" + chargeName + '\'' +
                ", chargeAmount='" + chargeAmount + '\'' +
                ", patientid=" + patientid +
                ", packageid=" + packageid +
                ", amount=" + amount +
                ",getChargeList="+chargeList+
                ", purchasedOrderId="+purchasedOrderId+
                '}';
    }
    public Boolean getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(Boolean purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public JSONArray getChargeList() {
        return chargeList;
    }

    public void setChargeList(JSONArray chargeList) {
        this.chargeList = chargeList;
    }

    public JSONArray getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(JSONArray serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getChargeName() {
        return chargeName;
    }

    public void setChargeName(String chargeName) {
        this.chargeName = chargeName;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public ArrayList<Integer> getPackagedetId() {
        return packagedetId;
    }

    public void setPackagedetId(ArrayList<Integer> packagedetId) {
        this.packagedetId = packagedetId;
    }

    public ArrayList<Integer> getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(ArrayList<Integer> purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getPurchasedOrderId() {
        return purchasedOrderId;
    }

    public void setPurchasedOrderId(int purchasedOrderId) {
        this.purchasedOrderId = purchasedOrderId;
    }

    public int getPatientid() {
        return patientid;
    }

    public void setPatientid(int patientid) {
        this.patientid = patientid;
    }

    public int getPackageid() {
        return packageid;
    }

    public void setPackageid(int packageid) {
        this.packageid = packageid;
    }

    public String getOffername() {
        return Offername;
    }

    /**
     * The field is named Offername with a capital O, so the lower-case parameter does not shadow
     * it and no this qualifier is needed.
     */
    public void setOffername(String offername) {
        Offername = offername;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    /**
     * This is a static nested class, so it can be created without an OfferModel instance. Its
     * fields are separate from the outer chargeName and chargeAmount fields.
     */
    public static class charges {
        private String chargeAmount;
        private String chargeName;

        public charges() {

        }

        /**
         * With name Consult and amount 200, this returns charges{, chargeName='Consult',
         * chargeAmount='200'}.
         */
        @Override
        public String toString() {
            return "charges{" +
                    ", chargeName='" + chargeName + '\'' +
                    ", chargeAmount='" + chargeAmount + '\'' +
                    '}';
        }

        public String getChargeName() {
            return chargeName;
        }

        public void setChargeName(String chargeName) {
            this.chargeName = chargeName;
        }

        public String getChargeAmount() {
            return chargeAmount;
        }

        public void setChargeAmount(String chargeAmount) {
            this.chargeAmount = chargeAmount;
        }
    }
}
