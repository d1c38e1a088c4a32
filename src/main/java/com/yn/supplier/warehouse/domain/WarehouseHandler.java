/*
 * Axon command handlers that pass each warehouse command to the aggregate. Create builds a new
 * aggregate through the repository. Every other command loads the aggregate by the command's id
 * and runs the inherited authorization check. Only then does it call the matching domain method
 * inside execute, so the events it applies are recorded against the loaded aggregate.
 */
package com.yn.supplier.warehouse.domain;

import com.yn.supplier.common.base.BaseCommandHandler;
import com.yn.supplier.warehouse.api.command.WarehouseCreateCommand;
import com.yn.supplier.warehouse.api.command.WarehouseInputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseOutputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReserveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseUpdateCommand;

import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.commandhandling.model.Repository;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WarehouseHandler extends BaseCommandHandler {

    @Autowired
    private Repository<Warehouse> repository;

    @CommandHandler
    public void handle(WarehouseCreateCommand command, MetaData metaData) throws Exception {
        // The constructor applies the created event, and newInstance registers the new aggregate
        // so that event is stored. No authorization check is made here, unlike the other handlers.
        repository.newInstance(() -> new Warehouse(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseUpdateCommand command, MetaData metaData) {
        // Loading rebuilds the aggregate from events, or takes a cached or snapshotted copy. An
        // unknown id fails here, before the authorization check.
        Aggregate<Warehouse> target = repository.load(command.getId());
        // Called before execute, so the domain method runs only when this returns normally.
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.update(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseRemoveCommand command, MetaData metaData) {
        Aggregate<Warehouse> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.remove(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseInputCommand command, MetaData metaData) {
        Aggregate<Warehouse> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.input(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseOutputCommand command, MetaData metaData) {
        Aggregate<Warehouse> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.output(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseReserveCommand command, MetaData metaData) {
        Aggregate<Warehouse> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.reserve(command, metaData));
    }

    @CommandHandler
    public void handle(WarehouseReservationCancelCommand command, MetaData metaData) {
        Aggregate<Warehouse> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        target.execute(warehouse -> warehouse.cancelReservation(command, metaData));
    }

    /**
     * Lets the repository be set directly instead of through field injection.
     */
    public void setRepository(Repository<Warehouse> repository) {
        this.repository = repository;
    }
}
