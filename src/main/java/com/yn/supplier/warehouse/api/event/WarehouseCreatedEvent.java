/*
 * Records a new warehouse with its descriptive fields and its starting stock keyed by barcode.
 */
package com.yn.supplier.warehouse.api.event;

import com.yn.supplier.warehouse.api.value.Inventory;

import java.util.Map;

import lombok.Data;

@Data
public class WarehouseCreatedEvent {

    private String id;

    private String name;

    private String introduction;

    private String description;

    private String remark;

    private Map<String, Inventory> inventories;
}
