/*
 * Stores the leave transactions pulled from ZingHR and their sync state.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.repository.EmployeeLeaveTransactionRepository;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class EmployeeLeaveTransactionRepositoryService {

    @Autowired
    private EmployeeLeaveTransactionRepository employeeLeaveTransactionRepository;

    public Flux<EmployeeLeaveTransactionModel> findAll() {
        return employeeLeaveTransactionRepository.findAll();
    }

    /**
     * Emits one stored record per id that has one. Ids with no record are simply absent from the
     * result.
     */
    public Flux<EmployeeLeaveTransactionModel> findAllByLeaveTransactionId(List<Long> leaveTransactionIds) {
        return employeeLeaveTransactionRepository.findAllByLeaveTransactionIdIn(leaveTransactionIds);
    }

    /**
     * Delegates to ReactiveCrudRepository.save, which inserts or updates depending on whether the
     * entity counts as new.
     */
    public Mono<EmployeeLeaveTransactionModel> save(EmployeeLeaveTransactionModel employeeLeaveTransactionModel) {
        return employeeLeaveTransactionRepository.save(employeeLeaveTransactionModel);
    }

    /**
     * Sets the sync flag of the records with these ZingHR leave transaction ids.
     */
    public Mono<Integer> updateSyncStatus(Boolean sync, Set<Long> leaveTransactionIds) {
        // An empty set returns 0 without a database call, because the query's IN
        // (:leaveTransactionIds) cannot take an empty list. For example, {} gives Mono.just(0),
        // while {11, 12} runs one UPDATE and emits the number of rows changed. A null set throws
        // NullPointerException on isEmpty.
        return leaveTransactionIds.isEmpty() ? Mono.just(0)
                : employeeLeaveTransactionRepository.updateSyncStatus(sync, leaveTransactionIds);
    }
}
