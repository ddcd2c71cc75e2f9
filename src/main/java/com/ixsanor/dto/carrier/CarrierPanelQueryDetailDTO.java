/*
 * Carries one booking query as the carrier sees it: route names, pickup and delivery dates as
 * text, truck and load data, the names, phones and addresses of both parties, a tracking location
 * and a counter-bid. Three nested objects hold the outcome of the carrier's quote: placed,
 * confirmed or rejected. Each is just a nullable reference, so nothing here makes the outcome
 * agree with status. Setters store values and getters return them unchanged, with no checks or
 * conversion. The class does not implement Serializable, unlike the customer-side detail class, so
 * it cannot go into a Bundle as a Serializable extra.
 */
package com.ixsanor.dto.carrier;

import com.ixsanor.dto.customer.TruckLocationDTO;

public class CarrierPanelQueryDetailDTO {

    /**
     * This is a primitive long, so an unset id reads as 0 rather than null, and callers cannot
     * tell a missing id from zero.
     */
    private long bookingQueryId;

    private String sourceLocationName;

    private String destinationLocationName;

    /**
     * Dates are kept as text. Nothing here parses or checks the format, so it is whatever the
     * source supplied.
     */
    private String pickupDate;

    private String truckName;

    /**
     * This is a String, not a number, so any arithmetic on capacity needs the caller to parse it
     * first.
     */
    private String truckCapacity;

    private String loadType;

    private String paymentTerms;

    /**
     * Free text with no enumeration limiting its values. Nothing here links it to which of the
     * outcome objects below is set.
     */
    private String status;

    private String exactDropAddress;

    private String exactPickUpAddress;

    /**
     * Consignee and consignor fields come in name and phone pairs, each set on its own. Nothing
     * keeps a name matched to its phone.
     */
    private String consigneeName;

    private String consignorName;

    private String consigneePhone;

    private String consignorPhone;

    private String weight;

    /**
     * This type comes from the customer package, so changing TruckLocationDTO affects both the
     * carrier and customer detail classes.
     */
    private TruckLocationDTO truckLocationDTO;

    private String additionalDetails;

    private String estimatedDeliveryTime;

    private String deliveredDate;

    /**
     * A primitive double defaults to 0.0 when never set, so a missing counter-bid and a
     * counter-bid of 0.0 look the same.
     */
    private double counterBid;

    /**
     * Any of the three outcome objects may be null. Getters hand back the same instance, so edits
     * made through a getter change this object.
     */
    private ConfirmedQueryInfoDTO confirmedQueryInfoDTO;

    private QuotePlacedInfoDTO quotePlacedInfoDTO;

    private RejectedQueryInfoDTO rejectedQueryInfoDTO;



    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsignorName() {
        return consignorName;
    }

    public void setConsignorName(String consignorName) {
        this.consignorName = consignorName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsignorPhone() {
        return consignorPhone;
    }

    public void setConsignorPhone(String consignorPhone) {
        this.consignorPhone = consignorPhone;
    }

    public long getBookingQueryId() {
        return bookingQueryId;
    }

    public void setBookingQueryId(long bookingQueryId) {
        this.bookingQueryId = bookingQueryId;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getTruckName() {
        return truckName;
    }

    public void setTruckName(String truckName) {
        this.truckName = truckName;
    }

    public String getTruckCapacity() {
        return truckCapacity;
    }

    public void setTruckCapacity(String truckCapacity) {
        this.truckCapacity = truckCapacity;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExactDropAddress() {
        return exactDropAddress;
    }

    public void setExactDropAddress(String exactDropAddress) {
        this.exactDropAddress = exactDropAddress;
    }

    public String getExactPickUpAddress() {
        return exactPickUpAddress;
    }

    public void setExactPickUpAddress(String exactPickUpAddress) {
        this.exactPickUpAddress = exactPickUpAddress;
    }

    public TruckLocationDTO getTruckLocationDTO() {
        return truckLocationDTO;
    }

    public void setTruckLocationDTO(TruckLocationDTO truckLocationDTO) {
        this.truckLocationDTO = truckLocationDTO;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public String getDeliveredDate() {
        return deliveredDate;
    }

    public void setDeliveredDate(String deliveredDate) {
        this.deliveredDate = deliveredDate;
    }

    public double getCounterBid() {
        return counterBid;
    }

    public void setCounterBid(double counterBid) {
        this.counterBid = counterBid;
    }

    public ConfirmedQueryInfoDTO getConfirmedQueryInfoDTO() {
        return confirmedQueryInfoDTO;
    }

    public void setConfirmedQueryInfoDTO(ConfirmedQueryInfoDTO confirmedQueryInfoDTO) {
        this.confirmedQueryInfoDTO = confirmedQueryInfoDTO;
    }

    public String getSourceLocationName() {
        return sourceLocationName;
    }

    public void setSourceLocationName(String sourceLocationName) {
        this.sourceLocationName = sourceLocationName;
    }

    public String getDestinationLocationName() {
        return destinationLocationName;
    }

    public void setDestinationLocationName(String destinationLocationName) {
        this.destinationLocationName = destinationLocationName;
    }

    public String getWeight() { return weight; }

    public void setWeight(String weight) { this.weight = weight; }

    public QuotePlacedInfoDTO getQuotePlacedInfoDTO() {
        return quotePlacedInfoDTO;
    }

    public void setQuotePlacedInfoDTO(QuotePlacedInfoDTO quotePlacedInfoDTO) {
        this.quotePlacedInfoDTO = quotePlacedInfoDTO;
    }

    public RejectedQueryInfoDTO getRejectedQueryInfoDTO() {
        return rejectedQueryInfoDTO;
    }

    public void setRejectedQueryInfoDTO(RejectedQueryInfoDTO rejectedQueryInfoDTO) {
        this.rejectedQueryInfoDTO = rejectedQueryInfoDTO;
    }

}
