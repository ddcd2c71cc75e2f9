/*
 * Plain data holder for one booking row, with price, comment, rating and company text, a countdown
 * split into hour, minute and second plus a total duration, review values, and flags for selection
 * and retry. It only stores values through getters and setters, and no setter checks or changes
 * what it is given.
 */
package com.ixsanor.truckmandi;

public class Customerbookmodel {
    private String price;
    private String comment;
    private boolean radiocheck;
    private String ratings;
    private String companydetails;
    /**
     * These three integers and review4 default to 0 until set. Their getters (except getSecond)
     * return boxed Integer values, which are never null because they wrap primitives.
     */
    private int hour,minute,second;
    private boolean retrysearch;
    private int ownerresponseid;
    /**
     * Unlike review4, this is a boxed Double, so getReview returns null until setReview is called.
     */
    private Double review;
    private int review4;
    /**
     * Stored independently of hour, minute and second; no method keeps these fields consistent
     * with each other.
     */
    private long timeduration;
    private String counterBidStatus;

    public String getCompanydetails() {
        return companydetails;
    }
    public String getRatings() {
        return ratings;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;

    }

    public void setCompanydetails(String companydetails) {
        this.companydetails = companydetails;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getCounterBidStatus() {
        return counterBidStatus;
    }

    public void setCounterBidStatus(String counterBidStatus) {
        this.counterBidStatus = counterBidStatus;
    }

    public void setTimeduration(long timeduration){
        this.timeduration = timeduration;
    }
    public long getTimeduration(){
        return this.timeduration;
    }

    public void setHour(int hour){
        this.hour = hour;
    }
    public Integer getHour() { return this.hour; }

    public void setMinute(int minute){
        this.minute = minute;
    }
    public Integer getMinute() { return this.minute; }

    public void setSecond(int second){
        this.second = second;
    }
    public int getSecond(){
        return this.second;
    }

    public void setRadiocheck(boolean radiocheck) {
        this.radiocheck=radiocheck;
    }
    /**
     * Defaults to false on a new instance, as does getRetrysearch.
     */
    public boolean getRadiocheck(){
        return this.radiocheck;
    }

    public void setRetrysearch(boolean retrysearch){
        this.retrysearch = retrysearch;
    }
    public boolean getRetrysearch(){
        return this.retrysearch;
    }

    public void setOwnerresponseid(int ownerresponseid){
        this.ownerresponseid = ownerresponseid;
    }
    /**
     * Returns 0 until set, so an id of 0 cannot be told apart from an id that was never assigned.
     */
    public int getOwnerresponseid() {
        return this.ownerresponseid;
    }

    public void setReview(Double review){
        this.review = review;
    }
    public Double getReview(){
        return this.review;
    }

    public void setReview4(int review4){
        this.review4 = review4;
    }
    public Integer getReview4(){
        return this.review4;
    }
}
