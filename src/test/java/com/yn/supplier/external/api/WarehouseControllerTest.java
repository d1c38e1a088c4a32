/*
 * Drives the controller end to end through MockMvc against an in-memory H2 database, sending every
 * request as supplier s1. Before each test, create makes a fresh warehouse holding 10 of barcode A
 * and keeps the returned id. The tests then check the stock rules through the response status and
 * error body, or by reading the event store. The send helpers set the header and the JSON content
 * type, and the static builders write the bodies for a single line of barcode A.
 */
package com.yn.supplier.external.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.yn.supplier.warehouse.api.event.WarehouseUpdatedEvent;

import org.axonframework.eventsourcing.AggregateDeletedException;
import org.axonframework.eventsourcing.eventstore.EventStorageEngine;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:warehouse")
@AutoConfigureMockMvc
class WarehouseControllerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private EventStorageEngine eventStorageEngine;

    private String id;

    private ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        // Supplier s1 created the warehouse, so every command sent here passes the ownership
        // check.
        return mvc.perform(request.header("supplierId", "s1").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private ResultActions send(String action, String body) throws Exception {
        // Posts to /warehouses/{id}/{action}, so it depends on create having set id first.
        return send(post("/warehouses/" + id + "/" + action), body);
    }

    private static String lines(int quantity) {
        return "\"inventories\": [{\"barcode\": \"A\", \"quantity\": " + quantity + "}]";
    }

    private static String output(int quantity) {
        return "{\"type\": \"OUTPUT_BY_TRANSFER\", " + lines(quantity) + "}";
    }

    private static String reserve(int quantity) {
        return "{\"orderId\": \"o1\", " + lines(quantity) + "}";
    }

    /**
     * Creates a warehouse holding 10 of barcode A.
     */
    @BeforeEach
    void create() throws Exception {
        id = send(post("/warehouses"), "{\"name\": \"Main\", \"inventories\": {\"A\": {\"barcode\": \"A\", \"quantity\": 10}}}")
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertFalse(id.isEmpty());
    }

    @Test
    void createdWarehouseHoldsItsStock() throws Exception {
        // With 10 in stock, an output of 11 is refused with the error name as the body and exactly
        // 10 is allowed, which shows the starting stock reached the aggregate.
        send("output", output(11)).andExpect(status().isBadRequest()).andExpect(content().string("YNAC_203003"));
        send("output", output(10)).andExpect(status().isOk());
    }

    @Test
    void update() throws Exception {
        send(put("/warehouses/" + id), "{\"name\": \"Renamed\"}").andExpect(status().isOk());
        // Reads every event of this warehouse from sequence 0 and keeps the last, which must be
        // the update just stored.
        Object last = eventStorageEngine.readEvents(id, 0).asStream().reduce((first, second) -> second).get().getPayload();
        assertEquals("Renamed", ((WarehouseUpdatedEvent) last).getName());
    }

    @Test
    void remove() throws Exception {
        send(delete("/warehouses/" + id), "").andExpect(status().isOk());
        // The deletion failure is not a YnacErrorException, so refused does not map it; MockMvc
        // rethrows it wrapped, with AggregateDeletedException as the cause.
        Exception exception = assertThrows(Exception.class, () -> send("input", "{" + lines(1) + "}"));
        assertEquals(AggregateDeletedException.class, exception.getCause().getClass());
    }

    @Test
    void input() throws Exception {
        send("input", "{\"type\": \"INPUT_BY_PURCHASE\", " + lines(5) + "}").andExpect(status().isOk());
        // 10 plus the input of 5 makes 15, and all 15 can leave.
        send("output", output(15)).andExpect(status().isOk());
    }

    @Test
    void saleOutputDropsTheReservation() throws Exception {
        send("reserve", reserve(4)).andExpect(status().isOk());
        send("output", "{\"type\": \"OUTPUT_BY_SALE\", \"orderId\": \"o1\", " + lines(4) + "}").andExpect(status().isOk());
        // The sale used up o1's reservation, so cancelling afterwards gives YNAC_203010;
        // reserve(0) only supplies the orderId.
        send("cancel-reservation", reserve(0)).andExpect(content().string("YNAC_203010"));
    }

    @Test
    void reserve() throws Exception {
        send("reserve", reserve(4)).andExpect(status().isOk());
        // Reserving 4 of the 10 leaves 6 free, so an output of 7 is refused.
        send("output", output(7)).andExpect(content().string("YNAC_203003"));
    }

    @Test
    void cancelReservation() throws Exception {
        send("reserve", reserve(10)).andExpect(status().isOk());
        // Cancelling returns the 10 reserved units, so all 10 can leave again.
        send("cancel-reservation", reserve(0)).andExpect(status().isOk());
        send("output", output(10)).andExpect(status().isOk());
    }
}
