/*
 * Reactive CRUD for attendance rows, with lookups by attendance date range for a set of user teams
 * or for one employee.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.AttendanceModel;

import java.sql.Timestamp;
import java.util.Collection;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;

public interface AttendanceRepository extends ReactiveCrudRepository<AttendanceModel, Long> {

    /**
     * Between includes both ends, so start and end are both matched.
     */
    Flux<AttendanceModel> findAllByUserTeamIdInAndAttendanceDateBetween(Collection<Long> userTeamIds, Timestamp start, Timestamp end);

    Flux<AttendanceModel> findAllByEmployeeIdAndAttendanceDateBetween(Long employeeId, Timestamp start, Timestamp end);
}
