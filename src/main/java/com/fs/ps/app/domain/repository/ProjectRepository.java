/*
 * Reactive CRUD for project rows (BaseProjectModel) keyed by Long id, with no custom finders.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.project.BaseProjectModel;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

public interface ProjectRepository extends ReactiveCrudRepository<BaseProjectModel, Long> {
}
