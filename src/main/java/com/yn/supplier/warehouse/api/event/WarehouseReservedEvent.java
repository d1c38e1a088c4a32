/*
 * Records a reservation for orderId; the handler test builds these with only id, orderId and
 * inventories set.
 */
package com.yn.supplier.warehouse.api.event;

import com.yn.supplier.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

@Data
public class WarehouseReservedEvent {

    private String id;

    private String orderId;

    private Set<Inventory> inventories;

    private Set<Inventory> resultInventories;
}
