/*
 * Adds stock lines to the warehouse named by id; the handler test shows known barcodes added to
 * and new ones stored as sent.
 */
package com.yn.supplier.warehouse.api.command;

import com.yn.supplier.warehouse.api.value.Inventory;
import com.yn.supplier.warehouse.api.value.TransferType;

import java.util.Set;

import lombok.Data;

@Data
public class WarehouseInputCommand {

    private String id;

    private TransferType type;

    private String bn;

    private String orderId;

    private String outputRecordId;

    private Set<Inventory> inventories;
}
