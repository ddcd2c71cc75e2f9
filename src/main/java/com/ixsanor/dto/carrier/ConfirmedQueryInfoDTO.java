package com.ixsanor.dto.carrier;

/**
 * The carrier's side of a booking it won: its price and, once given, the driver details.
 */
public class ConfirmedQueryInfoDTO {

    private double chargeByCarrier;

    private String driverName;

    private String driverPhone;

    private String truckLicenseNo;

    public double getChargeByCarrier() {
        return chargeByCarrier;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getTruckLicenseNo() {
        return truckLicenseNo;
    }
}
