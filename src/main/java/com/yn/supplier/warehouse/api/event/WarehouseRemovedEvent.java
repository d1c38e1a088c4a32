/*
 * Records the deletion of the warehouse named by id.
 */
package com.yn.supplier.warehouse.api.event;

import lombok.Data;

@Data
public class WarehouseRemovedEvent {

    private String id;
}
