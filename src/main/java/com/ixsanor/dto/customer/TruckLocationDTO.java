package com.ixsanor.dto.customer;

import java.io.Serializable;

/**
 * The truck's location of a booking query. Serializable, as it travels inside
 * CustomerPanelQueryDetailDTO as an intent extra.
 */
public class TruckLocationDTO implements Serializable {
}
