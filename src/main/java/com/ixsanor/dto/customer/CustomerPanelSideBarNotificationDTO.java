/*
 * Holds four independent flags, one each for pending, confirmed, delivered and cancelled queries,
 * marking which group has notifications. They are primitive booleans that default to false, so any
 * mix can be true at once. The class is Serializable with no serialVersionUID, so the JVM derives
 * one from the class shape and it changes when fields change.
 */
package com.ixsanor.dto.customer;

import java.io.Serializable;

public class CustomerPanelSideBarNotificationDTO implements Serializable {

    private boolean pendingQueriesNotifications;

    private boolean confirmedQueriesNotifications;

    private boolean deliveredQueriesNotifications;

    private boolean cancelledQueriesNotifications;

    /**
     * The getters use the is prefix to match the boolean field names.
     */
    public boolean isPendingQueriesNotifications() {
        return pendingQueriesNotifications;
    }

    public void setPendingQueriesNotifications(boolean pendingQueriesNotifications) {
        this.pendingQueriesNotifications = pendingQueriesNotifications;
    }

    public boolean isConfirmedQueriesNotifications() {
        return confirmedQueriesNotifications;
    }

    public void setConfirmedQueriesNotifications(boolean confirmedQueriesNotifications) {
        this.confirmedQueriesNotifications = confirmedQueriesNotifications;
    }

    public boolean isDeliveredQueriesNotifications() {
        return deliveredQueriesNotifications;
    }

    public void setDeliveredQueriesNotifications(boolean deliveredQueriesNotifications) {
        this.deliveredQueriesNotifications = deliveredQueriesNotifications;
    }

    public boolean isCancelledQueriesNotifications() {
        return cancelledQueriesNotifications;
    }

    public void setCancelledQueriesNotifications(boolean cancelledQueriesNotifications) {
        this.cancelledQueriesNotifications = cancelledQueriesNotifications;
    }
}
