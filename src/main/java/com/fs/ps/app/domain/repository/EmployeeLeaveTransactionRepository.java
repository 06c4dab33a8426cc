/*
 * Reactive CRUD for stored leave transactions, with a lookup and a bulk sync-flag update keyed by
 * ZingHR leave transaction id.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface EmployeeLeaveTransactionRepository extends ReactiveCrudRepository<EmployeeLeaveTransactionModel, Long> {

    Flux<EmployeeLeaveTransactionModel> findAllByLeaveTransactionIdIn(Collection<Long> leaveTransactionIds);

    /**
     * Runs this hand-written UPDATE and emits the number of rows changed. An empty id collection
     * would leave an empty IN list, so the service layer never calls it with one.
     */
    @Modifying
    @Query("UPDATE employee_leave_transaction SET sync = :sync WHERE leave_transaction_id IN (:leaveTransactionIds)")
    Mono<Integer> updateSyncStatus(Boolean sync, Collection<Long> leaveTransactionIds);
}
