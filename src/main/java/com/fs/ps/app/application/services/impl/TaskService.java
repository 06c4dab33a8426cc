/*
 * Task copies for recurring items, in the same project or under another one.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.ITaskService;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.TaskRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class TaskService implements ITaskService {

    @Autowired
    private TaskRepository taskRepository;

    @Override
    public Mono<TaskModel> duplicate(Long taskId) {
        // A null projectId makes the copy stay in the original's project.
        return duplicate(null, taskId);
    }

    @Override
    public Mono<TaskModel> duplicate(Long projectId, Long taskId) {
        // The copy keeps all fields except the id, which is cleared so save inserts, the project,
        // taken from projectId when given, and the created and modified times, which are set to
        // now. An unknown task id gives NotFoundException. Only the task row is copied; its
        // activities are not.
        return taskRepository.findById(taskId)
                .switchIfEmpty(Mono.error(() -> new NotFoundException("Task not found : " + taskId)))
                .flatMap(taskModel -> taskRepository.save(taskModel.toBuilder().id(null)
                        .projectId(projectId != null ? projectId : taskModel.getProjectId())
                        .createdDate(DateUtils.getCurrentTimeStamp()).lastModifiedDate(DateUtils.getCurrentTimeStamp()).build()));
    }
}
