/*
 * Task copies for recurring items.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.project.TaskModel;

import reactor.core.publisher.Mono;

public interface ITaskService {

    Mono<TaskModel> duplicate(Long taskId);

    /**
     * This overload takes a project id along with the task id.
     */
    Mono<TaskModel> duplicate(Long projectId, Long taskId);
}
