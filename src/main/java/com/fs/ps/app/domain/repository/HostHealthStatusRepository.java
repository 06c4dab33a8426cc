/*
 * Reactive CRUD for per-host health status rows, with a lookup by host name.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.HostHealthStatusModel;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Mono;

public interface HostHealthStatusRepository extends ReactiveCrudRepository<HostHealthStatusModel, Long> {

    /**
     * Empty Mono when no row has this host name.
     */
    Mono<HostHealthStatusModel> findByHostName(String hostName);
}
