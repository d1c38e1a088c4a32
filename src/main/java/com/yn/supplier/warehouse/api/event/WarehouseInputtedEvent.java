/*
 * Records a stock input, copying the command's fields and adding warehouseName, created and
 * resultInventories, which the command lacks.
 */
package com.yn.supplier.warehouse.api.event;

import com.yn.supplier.warehouse.api.value.Inventory;
import com.yn.supplier.warehouse.api.value.TransferType;

import java.util.Date;
import java.util.Set;

import lombok.Data;

@Data
public class WarehouseInputtedEvent {

    private String id;

    private String warehouseName;

    private Date created;

    private TransferType type;

    private String bn;

    private String orderId;

    private String outputRecordId;

    private Set<Inventory> inventories;

    private Set<Inventory> resultInventories;
}
