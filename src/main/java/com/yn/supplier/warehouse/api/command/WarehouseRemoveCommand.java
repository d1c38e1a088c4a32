/*
 * Deletes the warehouse named by id; later commands on it fail.
 */
package com.yn.supplier.warehouse.api.command;

import lombok.Data;

@Data
public class WarehouseRemoveCommand {

    private String id;
}
