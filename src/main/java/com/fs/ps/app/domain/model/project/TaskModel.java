/*
 * A task of a project.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Mapped to the "task" table. projectId refers to a row of the "project" table that
 * BaseProjectModel maps.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("task")
public class TaskModel extends BaseRepositoryModel {

    private Long projectId;
    private String name;
    private String status;
    private Long userTeamId;
}
