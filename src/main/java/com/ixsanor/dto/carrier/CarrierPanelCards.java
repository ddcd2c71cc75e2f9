package com.ixsanor.dto.carrier;

import java.util.List;

/**
 * The cards of one carrier panel. responseCode "0" means success; "1" comes with a message.
 */
public class CarrierPanelCards {

    private String responseCode;

    private String responseMessage;

    private List<CarrierPanelCardDTO> carrierCards;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<CarrierPanelCardDTO> getCarrierCards() {
        return carrierCards;
    }
}
