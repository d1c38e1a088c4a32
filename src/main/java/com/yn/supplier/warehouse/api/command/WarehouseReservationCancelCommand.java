/*
 * Releases the reservation held for orderId, refused with YNAC_203010 when none exists.
 */
package com.yn.supplier.warehouse.api.command;

import lombok.Data;

@Data
public class WarehouseReservationCancelCommand {

    private String id;

    private String orderId;
}
