/*
 * Reactive CRUD for task rows keyed by Long id, with no custom finders.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.project.TaskModel;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

public interface TaskRepository extends ReactiveCrudRepository<TaskModel, Long> {
}
