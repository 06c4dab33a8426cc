/*
 * Reactive CRUD for schedule entries, plus the lookup of entries that are due.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.ScheduleModel;

import java.sql.Timestamp;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;

public interface ScheduleRepository extends ReactiveCrudRepository<ScheduleModel, Long> {

    /**
     * Returns entries not soft-deleted whose nextRun is at or before the given time. A null
     * nextRun never compares true, so such an entry is never returned.
     */
    Flux<ScheduleModel> findAllByNextRunLessThanEqualAndDeletedFalse(Timestamp now);
}
