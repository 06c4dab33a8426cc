/*
 * Saves task activities, announcing each save with its notification type, and copies them for
 * recurring items.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.ITaskActivityService;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.TaskActivityRepository;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class TaskActivityService implements ITaskActivityService {

    @Autowired
    private TaskActivityRepository taskActivityRepository;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Override
    public Mono<TaskActivityModel> getTaskActivityModelSave(TaskActivityModel taskActivityModel, NotificationEvent.NotificationEventType eventType) {
        // The modified time is stamped on both insert and update, and createdDate is left as the
        // caller set it.
        taskActivityModel.setLastModifiedDate(DateUtils.getCurrentTimeStamp());
        // The event, of the caller's type, follows a successful save and carries the saved entity;
        // a failed save publishes nothing.
        return taskActivityRepository.save(taskActivityModel)
                .doOnNext(saved -> applicationEventPublisher.publishEvent(new NotificationEvent(eventType, Map.of("data", saved))));
    }

    @Override
    public Mono<TaskActivityModel> duplicate(Long taskActivityId) {
        // A null taskId makes the copy stay under the original's task.
        return duplicate(null, taskActivityId);
    }

    @Override
    public Mono<TaskActivityModel> duplicate(Long taskId, Long taskActivityId) {
        // The copy keeps all fields except the id, which is cleared so save inserts, the task,
        // taken from taskId when given, and the two times, which are set to now. An unknown id
        // gives NotFoundException.
        return taskActivityRepository.findById(taskActivityId)
                .switchIfEmpty(Mono.error(() -> new NotFoundException("Task activity not found : " + taskActivityId)))
                .flatMap(taskActivityModel -> taskActivityRepository.save(taskActivityModel.toBuilder().id(null)
                        .taskId(taskId != null ? taskId : taskActivityModel.getTaskId())
                        .createdDate(DateUtils.getCurrentTimeStamp()).lastModifiedDate(DateUtils.getCurrentTimeStamp()).build()));
    }
}
