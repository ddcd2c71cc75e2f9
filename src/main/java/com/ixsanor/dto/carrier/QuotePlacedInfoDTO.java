/*
 * Holds a carrier's placed quote: the amount as a double, which reads 0.0 if never set, and an
 * optional comment.
 */
package com.ixsanor.dto.carrier;

public class QuotePlacedInfoDTO {

    private double chargeByCarrier;

    private String carrierComment;

    public double getChargeByCarrier() {
        return chargeByCarrier;
    }

    public void setChargeByCarrier(double chargeByCarrier) {
        this.chargeByCarrier = chargeByCarrier;
    }

    public String getCarrierComment() {
        return carrierComment;
    }

    public void setCarrierComment(String carrierComment) {
        this.carrierComment = carrierComment;
    }
}
