package com.yn.supplier.common.base;

import lombok.Data;
import org.axonframework.messaging.MetaData;

@Data
public abstract class BaseAggregate {

    public static final String SUPPLIER_ID = "supplierId";

    /**
     * The supplier who created the aggregate and alone may change it.
     */
    private String supplierId;

    protected void applyDataFromMetaData(MetaData metaData) {
        supplierId = (String) metaData.get(SUPPLIER_ID);
    }
}
