/*
 * Exposes the warehouse commands over HTTP under /warehouses. Each endpoint binds the JSON body to
 * a command, or builds one for delete, and copies the path id into it. It then passes the command
 * and the supplierId header to send, which wraps them as one command message and blocks until the
 * handler finishes. A YnacErrorException thrown on that path becomes a 400 response whose body is
 * the error name; other exceptions are not handled here and propagate to the caller.
 */
package com.yn.supplier.external.api;

import com.yn.supplier.common.base.BaseAggregate;
import com.yn.supplier.external.api.exception.YnacErrorException;
import com.yn.supplier.warehouse.api.command.WarehouseCreateCommand;
import com.yn.supplier.warehouse.api.command.WarehouseInputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseOutputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReserveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseUpdateCommand;

import java.util.Collections;

import org.axonframework.commandhandling.GenericCommandMessage;
import org.axonframework.commandhandling.gateway.CommandGateway;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Hands each command to the command bus. The supplierId header stands in for the sign-in
 * service: it becomes the command's metadata that the aggregates check ownership against.
 */
@RestController
@RequestMapping("/warehouses")
public class WarehouseController {

    @Autowired
    private CommandGateway commandGateway;

    @PostMapping
    public String create(@RequestBody WarehouseCreateCommand command, @RequestHeader String supplierId) {
        // The id is read only after send returns, because the body may carry none: the controller
        // test posts no id and still gets a non-empty one back.
        send(command, supplierId);
        return command.getId();
    }

    @PutMapping("/{id}")
    public void update(@PathVariable String id, @RequestBody WarehouseUpdateCommand command, @RequestHeader String supplierId) {
        // The path id overwrites any id in the body, so the URL alone picks the warehouse.
        command.setId(id);
        send(command, supplierId);
    }

    @DeleteMapping("/{id}")
    public void remove(@PathVariable String id, @RequestHeader String supplierId) {
        // No body is read for delete, so the command is built here and only its id is set.
        WarehouseRemoveCommand command = new WarehouseRemoveCommand();
        command.setId(id);
        send(command, supplierId);
    }

    @PostMapping("/{id}/input")
    public void input(@PathVariable String id, @RequestBody WarehouseInputCommand command, @RequestHeader String supplierId) {
        command.setId(id);
        send(command, supplierId);
    }

    @PostMapping("/{id}/output")
    public void output(@PathVariable String id, @RequestBody WarehouseOutputCommand command, @RequestHeader String supplierId) {
        command.setId(id);
        send(command, supplierId);
    }

    @PostMapping("/{id}/reserve")
    public void reserve(@PathVariable String id, @RequestBody WarehouseReserveCommand command, @RequestHeader String supplierId) {
        command.setId(id);
        send(command, supplierId);
    }

    @PostMapping("/{id}/cancel-reservation")
    public void cancelReservation(@PathVariable String id, @RequestBody WarehouseReservationCancelCommand command, @RequestHeader String supplierId) {
        command.setId(id);
        send(command, supplierId);
    }

    /**
     * The body is the bare enum name, for example YNAC_203003 for short stock; the message text
     * stays out of the response.
     */
    @ExceptionHandler(YnacErrorException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public String refused(YnacErrorException exception) {
        return exception.getError().name();
    }

    /**
     * sendAndWait holds the request thread until the handler returns and rethrows its failure, so
     * refusals reach refused above; the metadata holds one entry, under the key BaseAggregate and
     * BaseCommandHandler read.
     */
    private void send(Object command, String supplierId) {
        commandGateway.sendAndWait(GenericCommandMessage.asCommandMessage(command)
                .withMetaData(Collections.singletonMap(BaseAggregate.SUPPLIER_ID, supplierId)));
    }
}
