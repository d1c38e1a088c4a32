/*
 * Spring wiring for the Warehouse aggregate's event-sourced repository. A prototype bean supplies
 * a fresh Warehouse, the factory creates instances from that bean by name, and the repository
 * builds them by replaying events from the event store, caching them and taking snapshots.
 */
package com.yn.supplier.warehouse.domain;

import org.axonframework.commandhandling.model.Repository;
import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.eventsourcing.AggregateFactory;
import org.axonframework.eventsourcing.CachingEventSourcingRepository;
import org.axonframework.eventsourcing.EventCountSnapshotTriggerDefinition;
import org.axonframework.eventsourcing.Snapshotter;
import org.axonframework.eventsourcing.eventstore.EventStore;
import org.axonframework.spring.eventsourcing.SpringPrototypeAggregateFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class WarehouseConfig {

    @Autowired
    private EventStore eventStore;
    @Autowired
    private Snapshotter snapshotter;


    /**
     * Prototype scope gives every instance its own state, whereas a singleton would share fields
     * across aggregates.
     */
    @Bean
    @Scope("prototype")
    public Warehouse warehouse() {
        return new Warehouse();
    }

    @Bean
    public AggregateFactory<Warehouse> warehouseFactory() {
        SpringPrototypeAggregateFactory<Warehouse> springPrototypeAggregateFactory = new SpringPrototypeAggregateFactory<>();
        // This name must match the bean method name above.
        springPrototypeAggregateFactory.setPrototypeBeanName("warehouse");
        return springPrototypeAggregateFactory;
    }

    @Bean
    public Repository<Warehouse> warehouseRepository(AggregateFactory<Warehouse> factory, JCacheAdapter cacheAdapter) {
        // A threshold of one asks the snapshotter for a snapshot once more than one event has been
        // applied since the last snapshot, which keeps replays short.
        EventCountSnapshotTriggerDefinition snapshotTriggerDefinition = new EventCountSnapshotTriggerDefinition(snapshotter, 1);
        return new CachingEventSourcingRepository<>(factory, eventStore, cacheAdapter, snapshotTriggerDefinition);
    }

}
