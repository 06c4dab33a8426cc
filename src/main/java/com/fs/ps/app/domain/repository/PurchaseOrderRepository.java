/*
 * Reactive CRUD for purchase orders keyed by Long id, plus a lookup by external id that is empty
 * when none matches.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.PurchaseOrderModel;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Mono;

public interface PurchaseOrderRepository extends ReactiveCrudRepository<PurchaseOrderModel, Long> {

    Mono<PurchaseOrderModel> findByExtId(String extId);
}
