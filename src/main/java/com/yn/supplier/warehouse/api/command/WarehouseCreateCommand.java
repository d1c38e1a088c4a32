/*
 * Carries a new warehouse's descriptive fields and its starting stock.
 */
package com.yn.supplier.warehouse.api.command;

import com.yn.supplier.warehouse.api.value.Inventory;

import java.util.Map;

import lombok.Data;

@Data
public class WarehouseCreateCommand {

    private String id;

    private String name;

    private String introduction;

    private String description;

    private String remark;

    /**
     * Keyed by barcode; the controller test repeats the key inside each Inventory value.
     */
    private Map<String, Inventory> inventories;
}
