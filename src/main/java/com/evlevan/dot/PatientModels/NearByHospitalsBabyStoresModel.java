/*
 * Holds one nearby facility record as plain strings: identity and contact details, a postal
 * address split into two street lines plus city, state and zip, map coordinates, and an image with
 * a coupon code and coupon image. The class is Serializable, so a whole record can be put into an
 * Intent extra or a Bundle and read back on another screen. Each getter returns the stored value
 * unchanged and each setter overwrites it without checks, so fields that were never set stay null.
 */
package com.evlevan.dot.PatientModels;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing fields changes it, and copies serialized before the change then fail to read back.
 */
public class NearByHospitalsBabyStoresModel implements Serializable {

    private String facilityId;
    private String facilityName;
    private String contactNumber;
    private String email;
    private String address1;
    private String address2;
    private String cityName;
    private String stateCode;
    private String zipCode;
    /**
     * Coordinates are kept as text, so a caller that needs a map position must parse them, for
     * example "12.97" through Double.parseDouble, and handle a null or non-numeric value itself.
     */
    private String hospitalLatitude;
    private String hospitalLongitude;
    private String hospitalImage;
    /**
     * The coupon code and the coupon image are set independently, so a record may carry one
     * without the other.
     */
    private String hospitalCouponCode;
    private String hospitalCouponImage;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getHospitalLatitude() {
        return hospitalLatitude;
    }

    public void setHospitalLatitude(String hospitalLatitude) {
        this.hospitalLatitude = hospitalLatitude;
    }

    public String getHospitalLongitude() {
        return hospitalLongitude;
    }

    public void setHospitalLongitude(String hospitalLongitude) {
        this.hospitalLongitude = hospitalLongitude;
    }

    public String getHospitalImage() {
        return hospitalImage;
    }

    public void setHospitalImage(String hospitalImage) {
        this.hospitalImage = hospitalImage;
    }

    public String getHospitalCouponCode() {
        return hospitalCouponCode;
    }

    public void setHospitalCouponCode(String hospitalCouponCode) {
        this.hospitalCouponCode = hospitalCouponCode;
    }

    public String getHospitalCouponImage() {
        return hospitalCouponImage;
    }

    public void setHospitalCouponImage(String hospitalCouponImage) {
        this.hospitalCouponImage = hospitalCouponImage;
    }
}
