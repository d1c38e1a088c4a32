/*
 * Records the release of orderId's reservation; it has resultInventories but no stock lines of its
 * own.
 */
package com.yn.supplier.warehouse.api.event;

import com.yn.supplier.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

@Data
public class WarehouseReservationCancelEvent {

    private String id;

    private String orderId;

    private Set<Inventory> resultInventories;
}
