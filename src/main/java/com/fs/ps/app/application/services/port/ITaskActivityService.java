/*
 * Task activity saves with their notification, and copies for recurring items.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.notification.event.NotificationEvent;

import reactor.core.publisher.Mono;

public interface ITaskActivityService {

    /**
     * The event type passed in selects which notification goes with the save.
     */
    Mono<TaskActivityModel> getTaskActivityModelSave(TaskActivityModel taskActivityModel, NotificationEvent.NotificationEventType eventType);

    Mono<TaskActivityModel> duplicate(Long taskActivityId);

    /**
     * This overload adds a task id alongside the activity id, mirroring the pair of duplicate
     * methods in ITaskService.
     */
    Mono<TaskActivityModel> duplicate(Long taskId, Long taskActivityId);
}
