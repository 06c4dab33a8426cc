/*
 * Reactive CRUD for employees, with finders by user team ids, by active flag and by employee
 * codes.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.EmployeeModel;

import java.util.Collection;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;

public interface EmployeeRepository extends ReactiveCrudRepository<EmployeeModel, Long> {

    /**
     * Each In finder emits one row per matching employee, in no guaranteed order.
     */
    Flux<EmployeeModel> findAllByUserTeamIdIn(Collection<Long> userTeamIds);

    Flux<EmployeeModel> findAllByActive(Boolean active);

    Flux<EmployeeModel> findAllByEmpCodeIn(Collection<String> empCodes);
}
