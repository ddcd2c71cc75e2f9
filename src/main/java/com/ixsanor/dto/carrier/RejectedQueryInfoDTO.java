/*
 * Holds a rejected quote: the carrier's own charge and comment, plus the winning quote. Both
 * amounts read 0.0 when unset.
 */
package com.ixsanor.dto.carrier;

public class RejectedQueryInfoDTO {

    /**
     * These are the same two fields as QuotePlacedInfoDTO, declared again, and the classes share
     * no base type.
     */
    private double chargeByCarrier;

    private String carrierComment;

    private double winningQuote;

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

    public double getWinningQuote() {
        return winningQuote;
    }

    public void setWinningQuote(double winningQuote) {
        this.winningQuote = winningQuote;
    }
}
