/*
 * Registers two Axon beans: a snapshotter factory bean that builds its snapshotter from the Spring
 * context, and a cache adapter over a JCache cache named aggregates from the default caching
 * provider. createCache fails if that manager already holds a cache of that name.
 */
package com.yn.supplier.infrastructure;

import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;

import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.spring.eventsourcing.SpringAggregateSnapshotterFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AxonConfig {

    @Bean
    public SpringAggregateSnapshotterFactoryBean snapshotter() {
        return new SpringAggregateSnapshotterFactoryBean();
    }

    /**
     * Holds live aggregates, so the cache keeps them by reference.
     */
    @Bean
    public JCacheAdapter cacheAdapter() {
        MutableConfiguration<Object, Object> configuration = new MutableConfiguration<>().setStoreByValue(false);
        return new JCacheAdapter(Caching.getCachingProvider().getCacheManager().createCache("aggregates", configuration));
    }
}
