/*
 * Fields every stored record shares: id, audit users and dates, and the soft-delete flag.
 * ItemInfo carries the same audit data for items handed to notifications and responses.
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.annotation.Id;

@Data
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
public class BaseRepositoryModel {

    @Id
    private Long id;
    private Long createdBy;
    private Long modifiedBy;
    private Timestamp createdDate;
    private Timestamp lastModifiedDate;
    @Builder.Default
    private Boolean deleted = false;

    @Data
    @SuperBuilder(toBuilder = true)
    @NoArgsConstructor
    public static class ItemInfo {
        private Long id;
        private Long createdBy;
        private Long modifiedBy;
        private LocalDateTime createdDate;
        private LocalDateTime lastModifiedDate;
    }
}
