/*
 * A feedback request as the API answers it; it is a FeedbackRequestInfo.
 */
package com.fs.ps.app.application.services.response.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
public class FeedbackRequestResponse extends FeedbackRequestModel.FeedbackRequestInfo {
}
