/*
 * Reactive CRUD for AccountsModel by Long id. findByExtId gives an empty Mono when no row has that
 * external id.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.AccountsModel;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Mono;

public interface AccountsRepository extends ReactiveCrudRepository<AccountsModel, Long> {

    Mono<AccountsModel> findByExtId(String extId);
}
