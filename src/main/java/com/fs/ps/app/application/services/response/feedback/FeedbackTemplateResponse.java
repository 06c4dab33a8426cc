/*
 * A feedback template as the API answers it.
 */
package com.fs.ps.app.application.services.response.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Because callSuper is set, equality also compares the inherited ItemInfo id and audit fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class FeedbackTemplateResponse extends BaseRepositoryModel.ItemInfo {

    private String type;
    private String subType;
    private String name;
    private String description;
    private Boolean active;
    private String status;
    private List<Long> restrictedByUserTeamIds;
    /**
     * The wildcard lets any element type pass through, while the request binds ChecklistModel
     * question data.
     */
    private List<?> questionDataList;
}
