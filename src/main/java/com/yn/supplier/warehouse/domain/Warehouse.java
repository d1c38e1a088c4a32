/*
 * Event-sourced warehouse aggregate that tracks free stock per barcode and stock held for orders.
 * Each command method checks the request against the current maps, builds the resulting Inventory
 * entries on deep clones so live state is not touched, and applies an event. The matching
 * @EventSourcingHandler then changes the maps, and the same handlers rebuild state when events are
 * replayed. Reserving moves quantity out of free stock into reservedInventories under the order
 * id; a sale for that order or a cancellation later clears that entry. State changes only inside
 * the handlers, so changes must go through apply rather than by setting fields directly.
 */
package com.yn.supplier.warehouse.domain;

import com.yn.supplier.common.base.BaseAggregate;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;
import com.yn.supplier.infrastructure.util.BeanUtils;
import com.yn.supplier.warehouse.api.command.WarehouseCreateCommand;
import com.yn.supplier.warehouse.api.command.WarehouseInputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseOutputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReserveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseUpdateCommand;
import com.yn.supplier.warehouse.api.event.WarehouseCreatedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseInputtedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseOutputtedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseRemovedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseReservationCancelEvent;
import com.yn.supplier.warehouse.api.event.WarehouseReservedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseUpdatedEvent;
import com.yn.supplier.warehouse.api.value.Inventory;
import com.yn.supplier.warehouse.api.value.TransferType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.commandhandling.model.AggregateLifecycle;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Aggregate;

@Aggregate
@Data
public class Warehouse extends BaseAggregate {

    @AggregateIdentifier
    private String id;

    private String name;

    private String introduction;

    private String description;

    private String remark;


    /**
     * Held stock per order id, stored as the Inventory set from the reserve command. There is at
     * most one set per order, because reserve rejects an order id that is already present.
     */
    private Map<String, Set<Inventory>> reservedInventories;
    /**
     * key: barcode
     * value: inventory
     */
    private Map<String, Inventory> inventories;


    /**
     * Creates an empty map on first use when the field is still null. Methods in this class read,
     * put and remove through this getter without a null check.
     */
    public Map<String, Set<Inventory>> getReservedInventories() {
        if (reservedInventories == null) {
            setReservedInventories(new HashMap<>());
        }
        return reservedInventories;
    }


    /**
     * No-argument constructor for instances that are filled only by replaying events.
     */
    public Warehouse() {
    }

    /**
     * Generates an id when the command has none and writes it back into the command before copying
     * it into the created event. A null inventory map becomes an empty one, so later input and
     * output can look up barcodes without a null check.
     */
    public Warehouse(WarehouseCreateCommand command, MetaData metaData) {
        if (StringUtils.isBlank(command.getId())) {
            command.setId(IdentifierFactory.getInstance().generateIdentifier());
        }
        WarehouseCreatedEvent event = new WarehouseCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (event.getInventories() == null) {
            event.setInventories(new HashMap<>());
        }
        AggregateLifecycle.apply(event, metaData);
    }

    /**
     * Copies the command into the event without any checks; the handler copies the event onto the
     * aggregate.
     */
    public void update(WarehouseUpdateCommand command, MetaData metaData) {
        WarehouseUpdatedEvent event = new WarehouseUpdatedEvent();

        BeanUtils.copyProperties(command, event);
        AggregateLifecycle.apply(event, metaData);
    }


    public void remove(WarehouseRemoveCommand command, MetaData metaData) {
        WarehouseRemovedEvent event = new WarehouseRemovedEvent();
        BeanUtils.copyProperties(command, event);
        AggregateLifecycle.apply(event, metaData);

    }

    /**
     * Adds the command's quantities to stock. A barcode that is not yet stocked enters exactly as
     * sent. A known barcode gets a clone with the summed quantity, so 5 on hand plus 3 gives 8.
     * The handler writes these results over the map entries.
     */
    public void input(WarehouseInputCommand command, MetaData metaData) {
        WarehouseInputtedEvent event = new WarehouseInputtedEvent();
        event.setId(id);
        event.setWarehouseName(name);
        event.setCreated(new Date());
        event.setType(command.getType());
        // The batch number falls back to the current time in milliseconds when the command gives
        // none.
        event.setBn(StringUtils.isEmpty(command.getBn()) ? String.valueOf(System.currentTimeMillis()) : command.getBn());
        event.setOrderId(command.getOrderId());
        event.setOutputRecordId(command.getOutputRecordId());
        event.setInventories(command.getInventories());

        HashSet<Inventory> results = new HashSet<>(command.getInventories().size());

        command.getInventories().forEach(changeInventory -> {
            Inventory inventory = getInventories().get(changeInventory.getBarcode());
            if (inventory == null) {
                results.add(changeInventory);
            } else {
                Inventory resultInventory = BeanUtils.deepClone(inventory);
                resultInventory.setQuantity(resultInventory.getQuantity() + changeInventory.getQuantity());
                results.add(resultInventory);
            }
        });

        event.setResultInventories(results);

        AggregateLifecycle.apply(event, metaData);
    }

    /**
     * Checks an outbound transfer and computes the remaining stock. Any line above the available
     * quantity throws YNAC_203003 before an event is applied, so a rejected output changes
     * nothing.
     */
    public void output(WarehouseOutputCommand command, MetaData metaData) {
        WarehouseOutputtedEvent event = new WarehouseOutputtedEvent();
        // The event id comes from the command, which is the id the handler loaded this aggregate
        // by.
        event.setId(command.getId());
        event.setWarehouseName(name);
        event.setCreated(new Date());
        event.setType(command.getType());
        event.setBn(StringUtils.isEmpty(command.getBn()) ? String.valueOf(System.currentTimeMillis()) : command.getBn());
        event.setInputBn(command.getInputBn());
        event.setInputRecordId(command.getInputRecordId());
        event.setOrderId(command.getOrderId());
        event.setTargetWarehouseId(command.getTargetWarehouseId());
        event.setInventories(command.getInventories());

        HashSet<Inventory> results = new HashSet<>(command.getInventories().size());

        // A sale tied to an order is checked against that order's reservation, not free stock,
        // because reserve already deducted it. resultInventories holds only the reserved units
        // that the sale leaves unsold, returned to stock.
        if (TransferType.OUTPUT_BY_SALE.equals(event.getType()) && event.getOrderId() != null) {
            Set<Inventory> inventories = getReservedInventories().getOrDefault(event.getOrderId(), Collections.emptySet());
            command.getInventories().forEach(changeInventory -> {
                // Each sold line needs a reserved entry with the same barcode and at least that
                // quantity. Selling 5 against 4 reserved throws, and so does a barcode that was
                // never reserved.
                Inventory inventory = inventories.stream().filter(i -> i.getBarcode().equals(changeInventory.getBarcode())).findFirst().orElse(null);
                if (inventory == null || inventory.getQuantity() < changeInventory.getQuantity()) {
                    throw new YnacErrorException(YnacError.YNAC_203003);
                }
            });
            inventories.forEach(reserved -> {
                // Sums every command line for this barcode, so split lines count together. A fully
                // sold barcode adds no result and keeps the stock that reserve left. A partly sold
                // one with 10 free, 5 reserved and 2 sold gives 10 + 5 - 2 = 13.
                int sold = command.getInventories().stream().filter(i -> i.getBarcode().equals(reserved.getBarcode())).mapToInt(Inventory::getQuantity).sum();
                if (sold < reserved.getQuantity()) {
                    Inventory resultInventory = BeanUtils.deepClone(getInventories().get(reserved.getBarcode()));
                    resultInventory.setQuantity(resultInventory.getQuantity() + reserved.getQuantity() - sold);
                    results.add(resultInventory);
                }
            });
        } else {
            // Other output types, and sales without an order id, draw from free stock, so 10 on
            // hand and 4 out gives 6. An unknown barcode or short stock throws.
            command.getInventories().forEach(changeInventory -> {
                Inventory inventory = getInventories().get(changeInventory.getBarcode());
                if (inventory == null || inventory.getQuantity() < changeInventory.getQuantity()) {
                    throw new YnacErrorException(YnacError.YNAC_203003);
                } else {
                    Inventory resultInventory = BeanUtils.deepClone(inventory);
                    resultInventory.setQuantity(resultInventory.getQuantity() - changeInventory.getQuantity());
                    results.add(resultInventory);
                }
            });
        }

        event.setResultInventories(results);

        AggregateLifecycle.apply(event, metaData);
    }

    /**
     * Each barcode must exist and cover the requested quantity unless isOverdraft is set, in which
     * case stock can go below zero: 2 on hand and 5 reserved gives -3. The duplicate-order check
     * runs after this loop, so an unknown barcode reports YNAC_203003 before an already reserved
     * order reports YNAC_203004.
     */
    public void reserve(WarehouseReserveCommand command, MetaData metaData) {
        WarehouseReservedEvent event = new WarehouseReservedEvent();
        HashSet<Inventory> results = new HashSet<>(command.getInventories().size());

        command.getInventories().forEach(i -> {
            Inventory inventory = getInventories().get(i.getBarcode());
            if (inventory == null) {
                throw new YnacErrorException(YnacError.YNAC_203003);
            }

            if (inventory.getQuantity() < i.getQuantity() && !command.getIsOverdraft()) {
                throw new YnacErrorException(YnacError.YNAC_203003);
            }
            Inventory resultInventory = BeanUtils.deepClone(inventory);
            resultInventory.setQuantity(resultInventory.getQuantity() - i.getQuantity());
            results.add(resultInventory);
        });

        event.setResultInventories(results);

        Set<Inventory> inventories = getReservedInventories().get(command.getOrderId());
        if (inventories != null) {
            throw new YnacErrorException(YnacError.YNAC_203004);
        }


        event.setId(id);
        event.setOrderId(command.getOrderId());
        event.setInventories(command.getInventories());
        AggregateLifecycle.apply(event, metaData);
    }

    /**
     * Rejects an order with no reservation with YNAC_203010. For each held barcode it computes
     * stock with the held quantity added back, so 6 free and 4 held gives 10.
     */
    public void cancelReservation(WarehouseReservationCancelCommand command, MetaData metaData) {
        WarehouseReservationCancelEvent event = new WarehouseReservationCancelEvent();
        Set<Inventory> inventories = getReservedInventories().get(command.getOrderId());
        if (inventories == null) {
            throw new YnacErrorException(YnacError.YNAC_203010);
        }
        HashSet<Inventory> results = new HashSet<>(inventories.size());

        inventories.forEach(i -> {
            Inventory inventory = getInventories().get(i.getBarcode());
            Inventory resultInventory = BeanUtils.deepClone(inventory);
            resultInventory.setQuantity(resultInventory.getQuantity() + i.getQuantity());
            results.add(resultInventory);
        });

        event.setResultInventories(results);

        event.setId(id);
        event.setOrderId(command.getOrderId());
        AggregateLifecycle.apply(event, metaData);
    }

    @EventSourcingHandler
    public void on(WarehouseCreatedEvent event, MetaData metaData) {
        // Copies the created event's fields, including the inventory map, onto the aggregate, then
        // applies the metadata through the inherited applyDataFromMetaData.
        BeanUtils.copyProperties(event, this);
        applyDataFromMetaData(metaData);
        // Makes sure the reservation map exists after the copy, so later handlers can put into it
        // directly.
        if (reservedInventories == null) {
            reservedInventories = new HashMap<>();
        }
    }

    @EventSourcingHandler
    public void on(WarehouseUpdatedEvent event, MetaData metaData) {
        // Copies the update event's fields over the aggregate. The null check that follows keeps
        // the reservation map present after the copy.
        BeanUtils.copyProperties(event, this);
        if (reservedInventories == null) {
            reservedInventories = new HashMap<>();
        }
    }

    @EventSourcingHandler
    public void on(WarehouseRemovedEvent event, MetaData metaData) {
        // Marks the aggregate deleted in Axon, which ends its lifecycle for further commands.
        AggregateLifecycle.markDeleted();
    }

    @EventSourcingHandler
    public void on(WarehouseInputtedEvent event, MetaData metaData) {
        // Puts each result by barcode and replaces the stored Inventory object, so only the
        // barcodes in the result change.
        event.getResultInventories().forEach(inventory -> {
            this.getInventories().put(inventory.getBarcode(), inventory);
        });
    }

    @EventSourcingHandler
    public void on(WarehouseOutputtedEvent event, MetaData metaData) {
        // A sale drops the reservation, because stock was already reduced at reserve time, and
        // gets back only what it left unsold. Example: stock 10, reserve 4 leaves 6, and a sale of
        // 3 gives 7.
        if (TransferType.OUTPUT_BY_SALE.equals(event.getType()) && event.getOrderId() != null) {
            this.getReservedInventories().remove(event.getOrderId());
        }
        // Results replace map values by barcode. On the sale path, fully sold barcodes have no
        // result entry and keep the reduced quantity set at reserve time.
        event.getResultInventories().forEach(inventory -> {
            this.getInventories().put(inventory.getBarcode(), inventory);
        });

    }


    @EventSourcingHandler
    public void on(WarehouseReservedEvent event, MetaData metaData) {
        // Stores the requested lines under the order id and subtracts them in place from the live
        // Inventory objects. This relies on every barcode already being in the map, which reserve
        // checked before applying.
        this.getReservedInventories().put(event.getOrderId(), event.getInventories());
        for (Inventory changeInventory : event.getInventories()) {
            Inventory inventory = getInventories().get(changeInventory.getBarcode());
            inventory.setQuantity(inventory.getQuantity() - changeInventory.getQuantity());
        }
    }

    @EventSourcingHandler
    public void on(WarehouseReservationCancelEvent event, MetaData metaData) {
        // Adds each held quantity back to the live Inventory object, then drops the order entry.
        // cancelReservation has already checked that the entry exists.
        Set<Inventory> inventories = getReservedInventories().get(event.getOrderId());
        for (Inventory changeInventory : inventories) {
            Inventory inventory = getInventories().get(changeInventory.getBarcode());
            inventory.setQuantity(inventory.getQuantity() + changeInventory.getQuantity());
        }
        getReservedInventories().remove(event.getOrderId());
    }
}
