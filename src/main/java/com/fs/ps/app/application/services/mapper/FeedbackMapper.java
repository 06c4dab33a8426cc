/*
 * Converts feedback, feedback template and feedback request data between incoming request objects,
 * domain models and outgoing responses, and manages the token and status fields of feedback
 * requests. Each request-to-model map has a one-argument form that starts from an empty model and
 * a two-argument form that overlays request fields onto an existing model through toBuilder.
 * Structured fields such as schedule data, question lists and answers are stored on models as JSON
 * strings via jsonUtils and parsed back on the response side. Every built object is passed,
 * together with its source, through the base class's map before being returned. Request keys come
 * from jwtTokenUtils, and later calls check them with the same utility for expiry and for the
 * email they carry.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequestRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackTemplateRequest;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackTemplateResponse;
import com.fs.ps.app.common.security.JwtTokenUtils;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.model.project.ChecklistModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FeedbackMapper extends BaseMapper {

    /**
     * Serializes structured request data into the models' string fields and parses those strings
     * back into maps or lists for responses.
     */
    @Autowired
    private JsonUtils jsonUtils;

    /**
     * Issues the per-recipient keys for feedback requests and reads expiry and email back out of
     * them.
     */
    @Autowired
    private JwtTokenUtils jwtTokenUtils;

    /**
     * Creates a new feedback model from the request alone by overlaying it onto an empty model.
     */
    public FeedbackModel map(final FeedbackRequest request) {
        final FeedbackModel feedbackModel = FeedbackModel.builder().build();
        return map(request, feedbackModel);
    }

    /**
     * Because toBuilder starts from the given model, fields not set here, such as the id, keep
     * their existing values. That lets the same method serve both create and update.
     */
    public FeedbackModel map(final FeedbackRequest request, final FeedbackModel feedbackModel) {
        return super.map(
                feedbackModel.toBuilder()
                        .type(request.getType())
                        .subType(request.getSubType())
                        .serviceLines(this.convertListToCommaSeparatedString(request.getServiceLines()))
                        .templateId(request.getTemplateId())
                        .name(request.getName())
                        .description(request.getDescription())
                        .emailSubject(request.getEmailSubject())
                        .itemId(request.getItemId())
                        .itemName(request.getItemName())
                        .expiryDate(DateUtils.toTimeStamp(request.getExpiryDate()))
                        .scheduleData(jsonUtils.convert(request.getScheduleData()))
                        .active(request.isActive())
                        .draft(request.isDraft())
                        .recurring(request.isRecurring())
                        .recurringFromId(request.getRecurringFromId())
                        .build(), request);
    }

    /**
     * Reverses the request mapping. The flattened service-line string is split back into a list,
     * and the JSON schedule string is parsed into a map.
     */
    public FeedbackResponse map(final FeedbackModel feedbackModel) {
        return super.map(
                FeedbackResponse.builder()
                        .type(feedbackModel.getType())
                        .subType(feedbackModel.getSubType())
                        .serviceLines(this.convertCommaStringToList(feedbackModel.getServiceLines()))
                        .templateId(feedbackModel.getTemplateId())
                        .name(feedbackModel.getName())
                        .description(feedbackModel.getDescription())
                        .emailSubject(feedbackModel.getEmailSubject())
                        .itemId(feedbackModel.getItemId())
                        .itemName(feedbackModel.getItemName())
                        .expiryDate(DateUtils.toLocalDateTime(feedbackModel.getExpiryDate()))
                        .scheduleData(jsonUtils.convertStringToMap(feedbackModel.getScheduleData()))
                        .active(feedbackModel.getActive())
                        .recurring(feedbackModel.getRecurring())
                        .recurringFromId(feedbackModel.getRecurringFromId())
                        .draft(feedbackModel.getDraft())
                        .build(), feedbackModel);
    }

    public FeedbackTemplateModel map(final FeedbackTemplateRequest request) {
        final FeedbackTemplateModel feedbackTemplateModel = FeedbackTemplateModel.builder().build();
        return map(request, feedbackTemplateModel);
    }

    /**
     * The restricted team id list is flattened to one string, and the question list is stored as
     * JSON in data. The response mapper undoes both steps under the name restrictedByUserTeamIds.
     */
    public FeedbackTemplateModel map(final FeedbackTemplateRequest request, final FeedbackTemplateModel feedbackTemplateModel) {
        return super.map(
                feedbackTemplateModel.toBuilder()
                        .type(request.getType())
                        .subType(request.getSubType())
                        .name(request.getName())
                        .description(request.getDescription())
                        .active(request.getActive())
                        .status(request.getStatus())
                        .restrictedForUserTeamIds(this.convertLongListToCommaSeparatedString(request.getRestrictedByUserTeamIds()))
                        .data(jsonUtils.convert(request.getQuestionDataList()))
                        .build(), request);
    }

    /**
     * The question data is parsed with List.class, so the response holds a plain list and not a
     * typed one.
     */
    public FeedbackTemplateResponse map(final FeedbackTemplateModel feedbackTemplateModel) {
        return super.map(
                FeedbackTemplateResponse.builder()
                        .type(feedbackTemplateModel.getType())
                        .subType(feedbackTemplateModel.getSubType())
                        .name(feedbackTemplateModel.getName())
                        .description(feedbackTemplateModel.getDescription())
                        .active(feedbackTemplateModel.getActive())
                        .status(feedbackTemplateModel.getStatus())
                        .restrictedByUserTeamIds(this.convertCommaStringToLongList(feedbackTemplateModel.getRestrictedForUserTeamIds()))
                        .questionDataList(jsonUtils.convert(feedbackTemplateModel.getData(), List.class))
                        .build(), feedbackTemplateModel);
    }

    public FeedbackRequestModel map(final FeedbackRequestRequest feedbackRequestRequest) {
        final FeedbackRequestModel feedbackRequestModel = FeedbackRequestModel.builder().build();
        return map(feedbackRequestRequest, feedbackRequestModel);
    }

    /**
     * Copies only the editable fields: feedback id, person, answers and status. The key, all dates
     * and the user fields already on the model are carried over unchanged by toBuilder.
     */
    public FeedbackRequestModel map(final FeedbackRequestRequest feedbackRequestRequest, final FeedbackRequestModel feedbackRequestModel) {
        return super.map(
                feedbackRequestModel.toBuilder()
                        .feedbackId(feedbackRequestRequest.getFeedbackId())
                        .personName(feedbackRequestRequest.getPersonName())
                        .personEmail(feedbackRequestRequest.getPersonEmail())
                        .feedbackData(jsonUtils.convert(feedbackRequestRequest.getFeedbackDataList()))
                        .status(feedbackRequestRequest.getStatus())
                        .build(), feedbackRequestRequest);
    }

    /**
     * Converts the stored answer JSON back into a list and each stored timestamp into a
     * LocalDateTime. Audit user ids are copied as they are.
     */
    public FeedbackRequestResponse getFeedbackRequestResponse(final FeedbackRequestModel feedbackRequestModel) {
        return super.map(
                FeedbackRequestResponse.builder()
                        .feedbackId(feedbackRequestModel.getFeedbackId())
                        .personName(feedbackRequestModel.getPersonName())
                        .personEmail(feedbackRequestModel.getPersonEmail())
                        .feedbackDataList(jsonUtils.convert(feedbackRequestModel.getFeedbackData(), List.class))
                        .key(feedbackRequestModel.getKey())
                        .requestedDate(DateUtils.toLocalDateTime(feedbackRequestModel.getRequestedDate()))
                        .receivedDate(DateUtils.toLocalDateTime(feedbackRequestModel.getReceivedDate()))
                        .reviewedDate(DateUtils.toLocalDateTime(feedbackRequestModel.getReviewedDate()))
                        .closedDate(DateUtils.toLocalDateTime(feedbackRequestModel.getClosedDate()))
                        .status(feedbackRequestModel.getStatus())
                        .createdBy(feedbackRequestModel.getCreatedBy())
                        .modifiedBy(feedbackRequestModel.getModifiedBy())
                        .reviewedBy(feedbackRequestModel.getReviewedBy())
                        .requestedBy(feedbackRequestModel.getRequestedBy())
                        .build(), feedbackRequestModel);
    }

    /**
     * Builds one request model per recipient, with recipient entries that carry an id treated as
     * existing rows. For those, the requested, received, reviewed, closed, created and
     * last-modified dates are copied from the entry. For new entries, the requested, created and
     * last-modified dates are set to now and the rest stay null. A draft feedback yields DRAFT
     * status with no requestedBy and no key. Otherwise the status is REQUESTED, requestedBy is the
     * feedback's modifier, and a key is generated for the recipient's email. A null recipient list
     * yields an empty list.
     */
    public List<FeedbackRequestModel> map(FeedbackModel feedbackModel, List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos) {
        // One day count is computed up front from the feedback expiry and shared by every key
        // generated below.
        Long timeDiffInDays = DateUtils.getTimeDifferenceInDays(feedbackModel.getExpiryDate(), 30L);
        return Optional.ofNullable(feedbackRequestInfos)
                .orElse(Collections.emptyList()).stream()
                .map(feedbackRequestInfo ->
                        FeedbackRequestModel.builder()
                                .id(feedbackRequestInfo.getId())
                                .feedbackId(feedbackModel.getId())
                                .personName(feedbackRequestInfo.getPersonName())
                                .personEmail(feedbackRequestInfo.getPersonEmail())
                                .status(feedbackModel.getDraft() ? FeedbackRequestModel.Status.DRAFT : FeedbackRequestModel.Status.REQUESTED)
                                .requestedBy(feedbackModel.getDraft() ? null : feedbackModel.getModifiedBy())
                                .createdBy(Objects.nonNull(feedbackRequestInfo.getCreatedBy()) ? feedbackRequestInfo.getCreatedBy() : feedbackModel.getCreatedBy())
                                .key(feedbackModel.getDraft() ? null : jwtTokenUtils.generateToken(timeDiffInDays * 24 * 60 * 60, feedbackRequestInfo.getPersonEmail()))
                                .requestedDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getRequestedDate()) : DateUtils.getCurrentTimeStamp())
                                .receivedDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getReceivedDate()) : null)
                                .reviewedDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getReviewedDate()) : null)
                                .closedDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getClosedDate()) : null)
                                .modifiedBy(feedbackModel.getModifiedBy())
                                .lastModifiedDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getLastModifiedDate()) : DateUtils.getCurrentTimeStamp())
                                .createdDate(Objects.nonNull(feedbackRequestInfo.getId()) ? DateUtils.toTimeStamp(feedbackRequestInfo.getCreatedDate()) : DateUtils.getCurrentTimeStamp())
                                .build()
                )
                .collect(Collectors.toList());

    }

    /**
     * Converts each model through getFeedbackRequestResponse, turning a null input into an empty
     * list.
     */
    public List<FeedbackRequestModel.FeedbackRequestInfo> map(List<FeedbackRequestModel> feedbackRequestModels) {
       return Optional.ofNullable(feedbackRequestModels)
                .orElse(Collections.emptyList()).stream()
                .map(this::getFeedbackRequestResponse)
                .collect(Collectors.toList());
    }

    /**
     * Applies a status change to the given model in place and returns that same instance.
     */
    public FeedbackRequestModel map(String statusString, Long employeeId, FeedbackRequestModel feedbackRequestModel, Timestamp expiryDate) {

        // Enum valueOf throws IllegalArgumentException for a name that matches no constant, and
        // NullPointerException for null, so bad input stops here before anything is changed.
        FeedbackRequestModel.Status status = FeedbackRequestModel.Status.valueOf(statusString);
        // Computed for every status, although only the REQUESTED branch uses it.
        Long timeDiffInDays = DateUtils.getTimeDifferenceInDays(expiryDate, 30L);
        feedbackRequestModel.setStatus(status);
        // Moving to REQUESTED re-stamps requestedBy and requestedDate. It also issues a fresh key
        // bound to the recipient's email, valid for the day count derived from the given expiry.
        if(FeedbackRequestModel.Status.REQUESTED.equals(status)) {
            feedbackRequestModel.setRequestedBy(employeeId);
            feedbackRequestModel.setRequestedDate(DateUtils.getCurrentTimeStamp());
            feedbackRequestModel.setKey(jwtTokenUtils.generateToken(timeDiffInDays * 24 * 60 * 60, feedbackRequestModel.getPersonEmail()));
        } else if (FeedbackRequestModel.Status.REVIEWED.equals(status)) {
            feedbackRequestModel.setReviewedDate(DateUtils.getCurrentTimeStamp());
            feedbackRequestModel.setReviewedBy(employeeId);
        } else {
            feedbackRequestModel.setModifiedBy(employeeId);
        }
        // This check runs separately from the chain above, so a CLOSED change sets both modifiedBy
        // and the closed date.
        if(FeedbackRequestModel.Status.CLOSED.equals(status)) {
            feedbackRequestModel.setClosedDate(DateUtils.getCurrentTimeStamp());
        }

        return feedbackRequestModel;
    }

    /**
     * True while the key has not expired, going by jwtTokenUtils.isTokenExpired.
     */
    public boolean isValidToken(final String key) {
        return !jwtTokenUtils.isTokenExpired(key);
    }

    /**
     * Compares the email embedded in the key with the given one, ignoring case. If the key yields
     * no email, equalsIgnoreCase returns false.
     */
    public boolean isValidTokenEmail(final String key, final String email) {
        return email.equalsIgnoreCase(jwtTokenUtils.getEmailFromToken(key));
    }

    /**
     * Replaces only the answer JSON with the serialized checklist questions. It returns a new
     * model built through toBuilder, unlike the status mapper above, which changes its argument in
     * place.
     */
    public FeedbackRequestModel map(final List<ChecklistModel.ChecklistInfo.QuestionData> checklistQuestionDataList,
                                    final FeedbackRequestModel feedbackRequestModel) {
        return feedbackRequestModel.
                toBuilder().feedbackData(jsonUtils.convert(checklistQuestionDataList))
                .build();
    }

}
