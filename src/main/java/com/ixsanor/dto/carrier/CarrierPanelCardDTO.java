package com.ixsanor.dto.carrier;

import com.ixsanor.dto.customer.CustomerPanelCardDTO;

/**
 * The carrier's card of one booking query: the customer's card plus the panel it is shown in.
 */
public class CarrierPanelCardDTO extends CustomerPanelCardDTO {

    private String queryType;

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }
}
