/*
 * A project row; BaseProjectInfo is what project notifications carry, with the emails of its
 * watchers and finance team watchers.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Mapped to the "project" table. ProjectRepository stores it under a Long id.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("project")
public class BaseProjectModel extends BaseRepositoryModel {

    private String name;
    private String status;
    /**
     * owner holds an id, not a name, and BaseProjectInfo carries the same id.
     */
    private Long owner;
    private Long userTeamId;

    /**
     * Carries the item's inherited ItemInfo fields plus the project fields. Unlike the model, it
     * has no userTeamId.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder(toBuilder = true)
    @NoArgsConstructor
    public static class BaseProjectInfo extends BaseRepositoryModel.ItemInfo {
        private String name;
        private String status;
        private Long owner;
        private List<String> watchers;
        private List<String> financeTeamWatchers;
    }
}
