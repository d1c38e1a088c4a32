/*
 * Gives command handlers an ownership check that loads the owner from an aggregate and compares it
 * with the supplierId in the command's metadata, refusing a mismatch with YNAC_100001.
 */
package com.yn.supplier.common.base;

import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.Objects;

import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.messaging.MetaData;

public abstract class BaseCommandHandler {

    protected void checkAuthorization(Aggregate<? extends BaseAggregate> aggregate, MetaData metaData) {
        String owner = aggregate.invoke(BaseAggregate::getSupplierId);
        // Objects.equals treats two nulls as equal, so an aggregate with no owner accepts a
        // command that lacks the metadata key.
        if (!Objects.equals(owner, metaData.get(BaseAggregate.SUPPLIER_ID))) {
            throw new YnacErrorException(YnacError.YNAC_100001);
        }
    }
}
