/*
 * Project operations the scheduler and the leave sync use.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;

import java.time.LocalDateTime;
import java.util.Set;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface IProjectService {

    /**
     * The copy comes back typed as BaseProjectModel.
     */
    Mono<BaseProjectModel> duplicate(Long projectId);

    /**
     * Selects by start date and a set of employee ids; LEAVE_HOLIDAY is the billable type
     * mapToTaskActivities gives leave activities.
     */
    Flux<TaskActivityModel> getAllLeaveHolidayBillableActivities(LocalDateTime startDate, Set<Long> employeeIds);
}
