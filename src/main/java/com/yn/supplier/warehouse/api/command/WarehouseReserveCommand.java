/*
 * Sets stock aside for orderId by taking it from the warehouse quantity.
 */
package com.yn.supplier.warehouse.api.command;

import com.yn.supplier.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

@Data
public class WarehouseReserveCommand {

    private String id;

    private String orderId;

    private Set<Inventory> inventories;

    /**
     * Stays false when the JSON omits it; true allows a reservation past stock, leaving a negative
     * quantity.
     */
    private Boolean isOverdraft = false;
}
