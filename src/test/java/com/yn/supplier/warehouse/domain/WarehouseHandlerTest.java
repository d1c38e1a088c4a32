/*
 * Tests the Warehouse aggregate and WarehouseHandler through Axon's aggregate fixture, with no
 * Spring context or HTTP. Each case starts from given: a history of warehouse w1, owned by s1 and
 * holding 10 of A, plus optional extra events. It then dispatches one command with supplier
 * metadata. It checks either the resulting quantity of A through stock or the YnacError on the
 * thrown exception through refused. The static builders fill commands and events for w1 and order
 * o1.
 */
package com.yn.supplier.warehouse.domain;

import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.warehouse.api.command.WarehouseInputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseOutputCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.supplier.warehouse.api.command.WarehouseReserveCommand;
import com.yn.supplier.warehouse.api.command.WarehouseUpdateCommand;
import com.yn.supplier.warehouse.api.event.WarehouseCreatedEvent;
import com.yn.supplier.warehouse.api.event.WarehouseReservedEvent;
import com.yn.supplier.warehouse.api.value.Inventory;
import com.yn.supplier.warehouse.api.value.TransferType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.axonframework.eventhandling.GenericEventMessage;
import org.axonframework.test.aggregate.AggregateTestFixture;
import org.axonframework.test.aggregate.ResultValidator;
import org.axonframework.test.aggregate.TestExecutor;
import org.junit.jupiter.api.Test;

class WarehouseHandlerTest {

    private static final String ID = "w1";

    /**
     * A fixture whose history is a warehouse of supplier s1 created with stock A: 10, then the
     * given events. The fixture keeps event payloads as live objects, which the reserve handlers
     * change in place, so it must not replay them a second time to compare states.
     */
    private TestExecutor<Warehouse> given(Object... events) {
        AggregateTestFixture<Warehouse> fixture = new AggregateTestFixture<>(Warehouse.class);
        // This switch keeps the fixture from replaying the history again to compare states after
        // the command.
        fixture.setReportIllegalStateChange(false);
        WarehouseHandler handler = new WarehouseHandler();
        // The handler is built by hand, so it gets the fixture's repository, and its commands load
        // w1 from the fixture's history.
        handler.setRepository(fixture.getRepository());
        fixture.registerAnnotatedCommandHandler(handler);
        WarehouseCreatedEvent created = new WarehouseCreatedEvent();
        created.setId(ID);
        Map<String, Inventory> stock = new HashMap<>();
        stock.put("A", inventory("A", 10));
        created.setInventories(stock);
        // The owner metadata goes on the creation event so that the aggregate records s1, which
        // anotherSupplierIsRefused depends on; the extra events follow it in order.
        return fixture.given(GenericEventMessage.asEventMessage(created).andMetaData(owner("s1"))).andGiven(events);
    }

    private static Map<String, String> owner(String supplierId) {
        return Collections.singletonMap("supplierId", supplierId);
    }

    private static Inventory inventory(String barcode, int quantity) {
        Inventory inventory = new Inventory();
        inventory.setBarcode(barcode);
        inventory.setQuantity(quantity);
        return inventory;
    }

    private static Set<Inventory> lines(Inventory... inventories) {
        // A HashSet merges equal lines, so two inventory("A", 1) arguments become one line.
        return new HashSet<>(Arrays.asList(inventories));
    }

    private static WarehouseInputCommand input(Inventory... inventories) {
        WarehouseInputCommand command = new WarehouseInputCommand();
        command.setId(ID);
        command.setType(TransferType.INPUT_BY_PURCHASE);
        command.setInventories(lines(inventories));
        return command;
    }

    private static WarehouseOutputCommand output(TransferType type, String orderId, Inventory... inventories) {
        WarehouseOutputCommand command = new WarehouseOutputCommand();
        command.setId(ID);
        command.setType(type);
        command.setOrderId(orderId);
        command.setInventories(lines(inventories));
        return command;
    }

    private static WarehouseReservedEvent reserved(Inventory... inventories) {
        WarehouseReservedEvent event = new WarehouseReservedEvent();
        event.setId(ID);
        event.setOrderId("o1");
        event.setInventories(lines(inventories));
        return event;
    }

    private static WarehouseReserveCommand reserve(boolean isOverdraft, Inventory... inventories) {
        WarehouseReserveCommand command = new WarehouseReserveCommand();
        command.setId(ID);
        command.setOrderId("o1");
        command.setIsOverdraft(isOverdraft);
        command.setInventories(lines(inventories));
        return command;
    }

    private static ResultValidator<Warehouse> stock(ResultValidator<Warehouse> result, int a) {
        // Checks that the command succeeded and that A's quantity equals a, for example 13 after
        // adding 3 to 10.
        return result.expectSuccessfulHandlerExecution()
                .expectState(warehouse -> assertEquals(a, warehouse.getInventories().get("A").getQuantity()));
    }

    private static void refused(ResultValidator<Warehouse> result, YnacError error) {
        // Matches on the exception's error property, so it works for any exception that exposes
        // that YnacError.
        result.expectException(hasProperty("error", is(error)));
    }

    @Test
    void inputAddsToStockAndStoresNewBarcodeAsGiven() {
        // A goes from 10 to 13, while B is new and is stored exactly as sent.
        stock(given().when(input(inventory("A", 3), inventory("B", 5)), owner("s1")), 13)
                .expectState(warehouse -> assertEquals(inventory("B", 5), warehouse.getInventories().get("B")));
    }

    @Test
    void outputRefusesShortStockAndSubtractsOtherwise() {
        // 11 exceeds the 10 in stock and is refused, while taking 4 leaves 6.
        refused(given().when(output(TransferType.OUTPUT_BY_TRANSFER, null, inventory("A", 11)), owner("s1")), YnacError.YNAC_203003);
        stock(given().when(output(TransferType.OUTPUT_BY_TRANSFER, null, inventory("A", 4)), owner("s1")), 6);
    }

    @Test
    void saleOutputIsCheckedAgainstItsReservationAndDropsIt() {
        WarehouseReservedEvent reserved = reserved(inventory("A", 4));
        // A sale of 5 exceeds the 4 reserved for o1 and is refused, even though the warehouse held
        // 10.
        refused(given(reserved).when(output(TransferType.OUTPUT_BY_SALE, "o1", inventory("A", 5)), owner("s1")), YnacError.YNAC_203003);
        // The given reservation already took 4 from the 10, leaving 6; selling all 4 keeps 6 and
        // empties the reservations.
        stock(given(reserved).when(output(TransferType.OUTPUT_BY_SALE, "o1", inventory("A", 4)), owner("s1")), 6)
                .expectState(warehouse -> assertEquals(Collections.emptyMap(), warehouse.getReservedInventories()));
        // Selling 3 of the 4 reserved ends at 7, because the unsold unit returns to stock when the
        // reservation is dropped.
        stock(given(reserved).when(output(TransferType.OUTPUT_BY_SALE, "o1", inventory("A", 3)), owner("s1")), 7);
        // With no reservation for o1, a sale is refused with the same code even though 10 are in
        // stock.
        refused(given().when(output(TransferType.OUTPUT_BY_SALE, "o1", inventory("A", 1)), owner("s1")), YnacError.YNAC_203003);
    }

    @Test
    void reserveRefusesShortStockUnlessOverdraftAndRefusesUnknownBarcodesAndSecondReservations() {
        // Without overdraft, reserving 11 against 10 is refused.
        refused(given().when(reserve(false, inventory("A", 11)), owner("s1")), YnacError.YNAC_203003);
        // With overdraft the reservation goes through, and stock drops to 10 minus 11, that is -1.
        stock(given().when(reserve(true, inventory("A", 11)), owner("s1")), -1);
        // Overdraft does not cover barcode B, which the warehouse never held.
        refused(given().when(reserve(true, inventory("B", 1)), owner("s1")), YnacError.YNAC_203003);
        // o1 already holds a reservation, so a second one is refused with YNAC_203004, even for a
        // single unit.
        refused(given(reserved(inventory("A", 1))).when(reserve(false, inventory("A", 1)), owner("s1")), YnacError.YNAC_203004);
    }

    @Test
    void cancellingAnOrderWithoutReservationIsRefused() {
        WarehouseReservationCancelCommand cancel = new WarehouseReservationCancelCommand();
        cancel.setId(ID);
        cancel.setOrderId("o1");
        // No reservation for o1 is in the history, so the cancellation is refused.
        refused(given().when(cancel, owner("s1")), YnacError.YNAC_203010);
    }

    @Test
    void anotherSupplierIsRefused() {
        WarehouseUpdateCommand update = new WarehouseUpdateCommand();
        update.setId(ID);
        // s2 is not the owner s1 recorded at creation, so the update is refused.
        refused(given().when(update, owner("s2")), YnacError.YNAC_100001);
    }
}
