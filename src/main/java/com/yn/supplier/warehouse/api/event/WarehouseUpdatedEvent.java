/*
 * Records new descriptive fields; the controller test reads name back from the stored event.
 */
package com.yn.supplier.warehouse.api.event;

import lombok.Data;

@Data
public class WarehouseUpdatedEvent {

    private String id;

    private String name;

    private String introduction;

    private String description;

    private String remark;
}
