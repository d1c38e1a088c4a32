/*
 * Carries new descriptive fields for a warehouse; stock is not among them.
 */
package com.yn.supplier.warehouse.api.command;

import lombok.Data;

@Data
public class WarehouseUpdateCommand {

    private String id;

    private String name;

    private String introduction;

    private String description;

    private String remark;
}
