/*
 * Summarises one booking query for a customer-side card: origin and destination city and state,
 * status, pickup date, truck type, and counts of carrier responses and unread quotes. Two flags
 * mark a new notification and a pending cancellation request. updateDate holds the time of the
 * last change as a java.util.Date. Every member is a plain field with a getter and setter and no
 * checks.
 */
package com.ixsanor.dto.customer;

import java.util.Date;

public class CustomerPanelCardDTO {

    private long bookingQueryId;

    private String fromCity;

    private String fromState;

    /**
     * Gson takes the JSON key from the field name, so this key is tocity, not toCity. Renaming the
     * field changes that key.
     */
    private String tocity;

    private String toState;

    private String status;

    /**
     * Both counts are primitive ints and start at 0. Nothing here keeps numberOfUnreadQuotes at or
     * below numberOfOwnerResponses.
     */
    private int numberOfOwnerResponses;

    private int numberOfUnreadQuotes;

    private boolean newNotificationFlag;

    /**
     * A mutable Date is stored and returned by reference, so changing it through the getter
     * changes this card. Unlike pickupDate, it is a Date and not text.
     */
    private Date updateDate;

    private boolean cancellationRequest;

    private String pickupDate;

    private String truckType;

    public long getBookingQueryId() {
        return bookingQueryId;
    }

    public void setBookingQueryId(long bookingQueryId) {
        this.bookingQueryId = bookingQueryId;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getFromState() {
        return fromState;
    }

    public void setFromState(String fromState) {
        this.fromState = fromState;
    }

    /**
     * The accessor names follow the field's lowercase c, so they are getTocity and setTocity, not
     * getToCity.
     */
    public String getTocity() {
        return tocity;
    }

    public void setTocity(String tocity) {
        this.tocity = tocity;
    }

    public String getToState() {
        return toState;
    }

    public void setToState(String toState) {
        this.toState = toState;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumberOfOwnerResponses() {
        return numberOfOwnerResponses;
    }

    public void setNumberOfOwnerResponses(int numberOfOwnerResponses) {
        this.numberOfOwnerResponses = numberOfOwnerResponses;
    }

    public int getNumberOfUnreadQuotes() {
        return numberOfUnreadQuotes;
    }

    public void setNumberOfUnreadQuotes(int numberOfUnreadQuotes) {
        this.numberOfUnreadQuotes = numberOfUnreadQuotes;
    }

    public boolean isNewNotificationFlag() {
        return newNotificationFlag;
    }

    public void setNewNotificationFlag(boolean newNotificationFlag) {
        this.newNotificationFlag = newNotificationFlag;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Boolean getters use the is prefix, and both flags default to false.
     */
    public boolean isCancellationRequest() {
        return cancellationRequest;
    }

    public void setCancellationRequest(boolean cancellationRequest) {
        this.cancellationRequest = cancellationRequest;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getTruckType() {
        return truckType;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }
}
