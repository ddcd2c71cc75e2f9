/*
 * Describes a confirmed carrier reply: carrier id, company name and rating, quoted price, comment,
 * the driver's name and phone, and the truck's licence number. Fields are plain, with getters and
 * setters and no checks. The class is Serializable, so it can be nested in
 * CustomerPanelQueryDetailDTO when that object is serialized.
 */
package com.ixsanor.dto.customer;

import java.io.Serializable;

public class CustomerQueryConfirmedResponseDTO implements Serializable {

    private String comment;

    /**
     * This is a primitive long, so an unset id reads as 0.
     */
    private long carrierId;

    /**
     * The rating is text here, while OwnerResponseForCustomerDTO keeps ratings as a float, so
     * values need converting when moved between the two.
     */
    private String carrierRating;

    private String carrierCompanyName;

    private double priceQuote;

    private String driverName;

    private String driverPhone;

    private String truckLicenseNo;


    public String getCarrierRating() {
        return carrierRating;
    }

    public void setCarrierRating(String carrierRating) {
        this.carrierRating = carrierRating;
    }

    public double getPriceQuote() {
        return priceQuote;
    }

    public void setPriceQuote(double priceQuote) {
        this.priceQuote = priceQuote;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getTruckLicenseNo() {
        return truckLicenseNo;
    }

    public void setTruckLicenseNo(String truckLicenseNo) {
        this.truckLicenseNo = truckLicenseNo;
    }

    public long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(long carrierId) {
        this.carrierId = carrierId;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getCarrierCompanyName() {
        return carrierCompanyName;
    }

    public void setCarrierCompanyName(String carrierCompanyName) {
        this.carrierCompanyName = carrierCompanyName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
