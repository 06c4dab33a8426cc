/*
 * Body of a feedback template create or update.
 */
package com.fs.ps.app.application.services.request.feedback;

import com.fs.ps.app.domain.model.project.ChecklistModel;

import java.util.List;

import lombok.Data;

@Data
public class FeedbackTemplateRequest {

    private String type;
    private String subType;
    private String name;
    private String description;
    /**
     * Boolean, so an absent value stays null, unlike FeedbackRequest's primitive flags.
     */
    private Boolean active;
    private String status;
    private List<Long> restrictedByUserTeamIds;
    /**
     * Uses the same checklist question type that FeedbackRequestRequest answers with.
     */
    private List<ChecklistModel.ChecklistInfo.QuestionData> questionDataList;
}
