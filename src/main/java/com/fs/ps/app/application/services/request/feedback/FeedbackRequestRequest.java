/*
 * Body of a feedback request update: the person asked, their answers and the status.
 */
package com.fs.ps.app.application.services.request.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.project.ChecklistModel;

import java.util.List;

import lombok.Data;

@Data
public class FeedbackRequestRequest {

    private Long feedbackId;
    private String personName;
    private String personEmail;
    private List<ChecklistModel.ChecklistInfo.QuestionData> feedbackDataList;
    private FeedbackRequestModel.Status status;
}
