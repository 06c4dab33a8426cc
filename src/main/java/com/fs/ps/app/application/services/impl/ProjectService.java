/*
 * Project copies for recurring items, and the leave and holiday activities the leave sync
 * replaces.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IProjectService;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.ProjectRepository;
import com.fs.ps.app.domain.repository.TaskActivityRepository;

import java.time.LocalDateTime;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class ProjectService implements IProjectService {

    @Autowired
    private ProjectRepository projectRepository;
    @Autowired
    private TaskActivityRepository taskActivityRepository;

    @Override
    public Mono<BaseProjectModel> duplicate(Long projectId) {
        // The copy keeps every field of the found project except id, which is cleared so save
        // inserts a new row, and the created and modified times, which are set to now.
        return projectRepository.findById(projectId)
                .switchIfEmpty(Mono.error(() -> new NotFoundException("Project not found : " + projectId)))
                .flatMap(projectModel -> projectRepository.save(projectModel.toBuilder().id(null)
                        .createdDate(DateUtils.getCurrentTimeStamp()).lastModifiedDate(DateUtils.getCurrentTimeStamp()).build()));
    }

    @Override
    public Flux<TaskActivityModel> getAllLeaveHolidayBillableActivities(LocalDateTime startDate, Set<Long> employeeIds) {
        // Returns the given employees' leave and holiday activities that start at or after
        // startDate. The query has no upper time bound.
        return taskActivityRepository.findAllByBillableTypeAndEmployeeIdInAndActualStartTimeGreaterThanEqual(
                TaskActivityModel.LEAVE_HOLIDAY, employeeIds, DateUtils.toTimeStamp(startDate));
    }
}
