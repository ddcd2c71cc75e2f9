/*
 * Carries the full detail of one booking query for the customer: route names, dates as text, truck
 * and load data, both parties' names, phones and addresses, a tracking location, a counter-bid and
 * a cancellation flag. Carrier replies come as a list of OwnerResponseForCustomerDTO, and the
 * confirmed reply as one CustomerQueryConfirmedResponseDTO. The class implements Serializable, and
 * both reply classes do too. A nested object whose runtime type is not Serializable makes
 * serialization throw NotSerializableException. No serialVersionUID is declared, so the JVM
 * computes one from the class shape, and adding or removing a field changes it.
 */
package com.ixsanor.dto.customer;

import java.io.Serializable;
import java.util.List;

public class CustomerPanelQueryDetailDTO implements Serializable {

    /**
     * This is a primitive long, so a missing id reads as 0.
     */
    private long bookingQueryId;

    private String sourceLocationName;

    private String destinationLocationName;

    /**
     * Dates are kept as text with no parsing or format check here.
     */
    private String pickupDate;

    private String truckName;

    private String truckCapacity;

    private String loadType;

    private String paymentTerms;

    private String status;

    /**
     * Weight is text, with no numeric check.
     */
    private String weight;

    private String exactDropAddress;

    private String exactPickUpAddress;

    /**
     * The list may be null or empty. The getter returns the same List instance, so callers that
     * add or remove entries change this object's list.
     */
    private List<OwnerResponseForCustomerDTO> customerQueryOwnerResponsesDTOs;

    /**
     * A single nullable reference. Nothing here checks it against status or against the response
     * list.
     */
    private CustomerQueryConfirmedResponseDTO customerQueryConfirmedResponseDTO;

    /**
     * Consignee and consignor names and phones are set one field at a time, and nothing keeps a
     * pair together.
     */
    private String consigneeName;

    private String consignorName;

    private String consigneePhone;

    private String consignorPhone;

    private boolean clientRequestedCancellation;

    private TruckLocationDTO truckLocationDTO;

    private String additionalDetails;

    private String estimatedDeliveryTime;

    private String deliveredDate;

    /**
     * This is a primitive double, so no counter-bid and a bid of 0.0 both read 0.0.
     */
    private double counterBid;

    /**
     * A boxed Long, so absence is null rather than 0, unlike bookingQueryId. The explicit null
     * only restates the default.
     */
    private Long biltyId = null;

    /**
     * Callers must null-check before assigning to a long, or auto-unboxing throws
     * NullPointerException.
     */
    public Long getBiltyId() {
        return biltyId;
    }

    public void setBiltyId(Long biltyId) {
        this.biltyId = biltyId;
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

    public List<OwnerResponseForCustomerDTO> getCustomerQueryOwnerResponsesDTOs() {
        return customerQueryOwnerResponsesDTOs;
    }

    public void setCustomerQueryOwnerResponsesDTOs(List<OwnerResponseForCustomerDTO> customerQueryOwnerResponsesDTOs) {
        this.customerQueryOwnerResponsesDTOs = customerQueryOwnerResponsesDTOs;
    }

    public CustomerQueryConfirmedResponseDTO getCustomerQueryConfirmedResponseDTO() {
        return customerQueryConfirmedResponseDTO;
    }

    public void setCustomerQueryConfirmedResponseDTO(CustomerQueryConfirmedResponseDTO customerQueryConfirmedResponseDTO) {
        this.customerQueryConfirmedResponseDTO = customerQueryConfirmedResponseDTO;
    }

    /**
     * Uses the same TruckLocationDTO type as the carrier detail class.
     */
    public TruckLocationDTO getTruckLocationDTO() {
        return truckLocationDTO;
    }

    public void setTruckLocationDTO(TruckLocationDTO truckLocationDTO) {
        this.truckLocationDTO = truckLocationDTO;
    }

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

    public boolean isClientRequestedCancellation() {
        return clientRequestedCancellation;
    }

    public void setClientRequestedCancellation(boolean clientRequestedCancellation) {
        this.clientRequestedCancellation = clientRequestedCancellation;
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

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
