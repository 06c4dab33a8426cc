/*
 * A feedback template: its questions as JSON and the teams it is restricted to as a comma string.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
public class FeedbackTemplateModel extends BaseRepositoryModel {

    private String type;
    private String subType;
    private String name;
    private String description;
    private Boolean active;
    private String status;
    private String restrictedForUserTeamIds;
    private String data;
}
