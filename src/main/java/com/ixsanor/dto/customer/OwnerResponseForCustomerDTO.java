/*
 * Describes one carrier reply to a customer's booking query: company name, rating average and
 * rating count, quoted price, counter-bid, comment, status and an unread flag. Instances sit in
 * the list held by CustomerPanelQueryDetailDTO, so this class is Serializable too.
 */
package com.ixsanor.dto.customer;

import java.io.Serializable;

public class OwnerResponseForCustomerDTO implements Serializable {

    /**
     * ownerResponseId and ownerResponseCacheId are independent longs, both 0 when unset, and
     * nothing here links them.
     */
    private long ownerResponseId;

    private long ownerResponseCacheId;

    /**
     * A float average sits next to a long count. For example, ratings 4.5 with noRatings 12 are
     * simply stored here, not computed.
     */
    private float ratings;

    private long noRatings;

    private String comment;

    private String companyName;

    /**
     * Both amounts are primitive doubles and read 0.0 when unset.
     */
    private double priceQuote;

    private double counterBid;

    private String status;

    /**
     * Defaults to false. The card's numberOfUnreadQuotes is a separate count, and nothing here
     * derives it from these flags.
     */
    private boolean unreadQuote;

    public long getOwnerResponseCacheId() {
        return ownerResponseCacheId;
    }

    public void setOwnerResponseCacheId(long ownerResponseCacheId) {
        this.ownerResponseCacheId = ownerResponseCacheId;
    }

    public float getRatings() {
        return ratings;
    }

    public void setRatings(float ratings) {
        this.ratings = ratings;
    }

    public long getNoRatings() {
        return noRatings;
    }

    public void setNoRatings(long noRatings) {
        this.noRatings = noRatings;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public double getPriceQuote() {
        return priceQuote;
    }

    public void setPriceQuote(double priceQuote) {
        this.priceQuote = priceQuote;
    }

    public double getCounterBid() {
        return counterBid;
    }

    public void setCounterBid(double counterBid) {
        this.counterBid = counterBid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUnreadQuote() {
        return unreadQuote;
    }

    public void setUnreadQuote(boolean unreadQuote) {
        this.unreadQuote = unreadQuote;
    }

    public long getOwnerResponseId() {
        return ownerResponseId;
    }

    public void setOwnerResponseId(long ownerResponseId) {
        this.ownerResponseId = ownerResponseId;
    }
}
