/*
 * Reactive CRUD for task activity rows, with finders by employee ids and start time.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.project.TaskActivityModel;

import java.sql.Timestamp;
import java.util.Collection;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;

public interface TaskActivityRepository extends ReactiveCrudRepository<TaskActivityModel, Long> {

    /**
     * This finder has no deleted filter, unlike the next one. The start is inclusive and there is
     * no upper bound.
     */
    Flux<TaskActivityModel> findAllByBillableTypeAndEmployeeIdInAndActualStartTimeGreaterThanEqual(String billableType, Collection<Long> employeeIds, Timestamp start);

    Flux<TaskActivityModel> findAllByEmployeeIdInAndActualStartTimeBetweenAndDeletedFalse(Collection<Long> employeeIds, Timestamp start, Timestamp end);
}
