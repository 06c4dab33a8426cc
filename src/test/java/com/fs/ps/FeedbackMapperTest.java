/*
 * Checks FeedbackMapper, taken from the running application, in each direction between requests,
 * stored models and responses. Lists are stored as comma-joined strings and maps as compact JSON,
 * and both come back as lists and maps. Timestamps come back as LocalDateTime. For recipient
 * requests the tests pin down the status, who requested, which dates survive from stored entries,
 * and the access key. The key's validity follows the feedback's expiry, while its email check
 * still holds after expiry and ignores letter case. Status changes by name set the matching user
 * and date fields, and an unknown name throws.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fs.ps.app.application.services.mapper.FeedbackMapper;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackTemplateRequest;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel.Status;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.model.project.ChecklistModel.ChecklistInfo.QuestionData;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FeedbackMapperTest extends IntegrationTestBase {

    /**
     * Three consecutive fixed instants, so dates can be compared exactly after the round trip
     * through Timestamp.
     */
    private static final LocalDateTime REQUESTED = LocalDateTime.of(2026, 12, 1, 9, 0);
    private static final LocalDateTime RECEIVED = LocalDateTime.of(2026, 12, 2, 9, 0);
    private static final LocalDateTime REVIEWED = LocalDateTime.of(2026, 12, 3, 9, 0);

    @Autowired
    private FeedbackMapper mapper;

    /**
     * Creator 2 and modifier 3 differ, so each assertion can tell which one the mapper copied into
     * a field.
     */
    private static FeedbackModel feedback(boolean draft, LocalDateTime expiry) {
        return FeedbackModel.builder().id(10L).draft(draft).createdBy(2L).modifiedBy(3L)
                .expiryDate(Timestamp.valueOf(expiry)).build();
    }

    @Test
    void mapsFeedbackAndTemplatesThroughCommaStringsAndJson() {
        FeedbackRequest request = new FeedbackRequest();
        request.setName("Quarterly");
        request.setServiceLines(List.of("Audit", "Tax"));
        request.setScheduleData(Map.of("every", "WEEK"));
        request.setExpiryDate(REQUESTED);
        request.setActive(true);

        // The second argument is the existing model: its id 4 and created date survive while the
        // request's fields are copied onto it.
        FeedbackModel model = mapper.map(request, FeedbackModel.builder().id(4L).createdDate(Timestamp.valueOf(RECEIVED)).build());
        assertThat(model.getId()).isEqualTo(4L);
        // ("Audit","Tax") is stored as "Audit,Tax" with no spaces, and the schedule map as JSON
        // without whitespace.
        assertThat(model.getServiceLines()).isEqualTo("Audit,Tax");
        assertThat(model.getScheduleData()).isEqualTo("{\"every\":\"WEEK\"}");
        assertThat(model.getExpiryDate()).isEqualTo(Timestamp.valueOf(REQUESTED));

        FeedbackResponse response = mapper.map(model);
        assertThat(response.getId()).isEqualTo(4L);
        assertThat(response.getCreatedDate()).isEqualTo(RECEIVED);
        assertThat(response.getServiceLines()).containsExactly("Audit", "Tax");
        assertThat(response.getScheduleData()).containsEntry("every", "WEEK");
        assertThat(response.getActive()).isTrue();

        FeedbackTemplateRequest templateRequest = new FeedbackTemplateRequest();
        templateRequest.setRestrictedByUserTeamIds(List.of(1L, 2L));
        templateRequest.setQuestionDataList(List.of(new QuestionData("How was it?", null)));
        FeedbackTemplateModel template = mapper.map(templateRequest);
        // Team ids 1 and 2 use the same comma form, "1,2", and come back as Longs in their
        // original order.
        assertThat(template.getRestrictedForUserTeamIds()).isEqualTo("1,2");
        assertThat(mapper.map(template).getRestrictedByUserTeamIds()).containsExactly(1L, 2L);
        assertThat(mapper.map(template).getQuestionDataList()).hasSize(1);
    }

    @Test
    void givesEachRecipientARequestKeepingTheDatesOfStoredOnes() {
        FeedbackRequestModel.FeedbackRequestInfo stored = FeedbackRequestModel.FeedbackRequestInfo.builder().id(5L)
                .personEmail("old@example.com").createdBy(9L).requestedDate(REQUESTED).receivedDate(RECEIVED).build();
        FeedbackRequestModel.FeedbackRequestInfo added = FeedbackRequestModel.FeedbackRequestInfo.builder()
                .personEmail("new@example.com").build();

        // The stored info keeps id 5, creator 9 and its requested and received dates, while the
        // added info has only an email. With a non-draft feedback that expires in ten days, both
        // become REQUESTED and requestedBy takes the feedback's modifier 3. createdBy falls back
        // to the feedback's creator 2 only where the info has none.
        List<FeedbackRequestModel> requests = mapper.map(feedback(false, LocalDateTime.now().plusDays(10)), List.of(stored, added));
        assertThat(requests).extracting(FeedbackRequestModel::getStatus).containsExactly(Status.REQUESTED, Status.REQUESTED);
        assertThat(requests).extracting(FeedbackRequestModel::getRequestedBy).containsExactly(3L, 3L);
        assertThat(requests).extracting(FeedbackRequestModel::getCreatedBy).containsExactly(9L, 2L);
        assertThat(requests.get(0).getRequestedDate()).isEqualTo(Timestamp.valueOf(REQUESTED));
        assertThat(requests.get(0).getReceivedDate()).isEqualTo(Timestamp.valueOf(RECEIVED));
        assertThat(requests.get(1).getRequestedDate()).isNotNull();
        assertThat(requests.get(1).getReceivedDate()).isNull();
        assertThat(mapper.isValidToken(requests.get(1).getKey())).isTrue();
        assertThat(mapper.isValidTokenEmail(requests.get(1).getKey(), "NEW@example.com")).isTrue();
        assertThat(mapper.isValidTokenEmail(requests.get(1).getKey(), "old@example.com")).isFalse();

        // A draft feedback leaves the request in DRAFT with no key and no requester. A null
        // recipient list gives an empty list, not null.
        FeedbackRequestModel draft = mapper.map(feedback(true, LocalDateTime.now().plusDays(10)), List.of(added)).get(0);
        assertThat(draft.getStatus()).isEqualTo(Status.DRAFT);
        assertThat(draft.getKey()).isNull();
        assertThat(draft.getRequestedBy()).isNull();
        assertThat(mapper.map(feedback(false, LocalDateTime.now().plusDays(10)), null)).isEmpty();
    }

    @Test
    void keyOfAnExpiredFeedbackIsNotValidButKeepsItsEmail() {
        // The feedback expired two days ago, yet the mapper still issues a key for the recipient.
        String key = mapper.map(feedback(false, LocalDateTime.now().minusDays(2)),
                List.of(FeedbackRequestModel.FeedbackRequestInfo.builder().personEmail("late@example.com").build())).get(0).getKey();

        // isValidToken rejects the key once the feedback's expiry has passed, while
        // isValidTokenEmail still matches the address, so the two checks answer different
        // questions.
        assertThat(mapper.isValidToken(key)).isFalse();
        assertThat(mapper.isValidTokenEmail(key, "late@example.com")).isTrue();
    }

    @Test
    void appliesStatusChangesAndRefusesUnknownStatus() {
        FeedbackRequestModel request = FeedbackRequestModel.builder().personEmail("client@example.com").build();
        Timestamp expiry = Timestamp.valueOf(LocalDateTime.now().plusDays(5));

        // The mapper changes the given object and returns it. REQUESTED sets the requester, the
        // requested date and a new key bound to the person's email.
        assertThat(mapper.map("REQUESTED", 4L, request, expiry)).isSameAs(request);
        assertThat(request.getRequestedBy()).isEqualTo(4L);
        assertThat(request.getRequestedDate()).isNotNull();
        assertThat(mapper.isValidTokenEmail(request.getKey(), "client@example.com")).isTrue();

        // REVIEWED sets the reviewer and the reviewed date but leaves modifiedBy unset. The CLOSED
        // change below is what fills modifiedBy, along with the status and the closed date.
        mapper.map("REVIEWED", 5L, request, expiry);
        assertThat(request.getReviewedBy()).isEqualTo(5L);
        assertThat(request.getReviewedDate()).isNotNull();
        assertThat(request.getModifiedBy()).isNull();

        mapper.map("CLOSED", 6L, request, expiry);
        assertThat(request.getStatus()).isEqualTo(Status.CLOSED);
        assertThat(request.getModifiedBy()).isEqualTo(6L);
        assertThat(request.getClosedDate()).isNotNull();

        // "DONE" matches no status, so the call throws IllegalArgumentException, and the status is
        // still CLOSED afterwards.
        assertThatThrownBy(() -> mapper.map("DONE", 7L, request, expiry)).isInstanceOf(IllegalArgumentException.class);
        assertThat(request.getStatus()).isEqualTo(Status.CLOSED);
    }

    @Test
    void storesChecklistAnswersAndGivesResponsesWithEveryDate() {
        // The answers are stored on the given request model. Mapping that list back gives
        // FeedbackRequestResponse objects with id 8 and both timestamps converted to
        // LocalDateTime.
        FeedbackRequestModel request = mapper.map(List.of(new QuestionData("How was it?", "Good")),
                FeedbackRequestModel.builder().id(8L).receivedDate(Timestamp.valueOf(RECEIVED))
                        .reviewedDate(Timestamp.valueOf(REVIEWED)).build());

        List<FeedbackRequestModel.FeedbackRequestInfo> infos = mapper.map(List.of(request));
        assertThat(infos.get(0)).isInstanceOf(FeedbackRequestResponse.class);
        assertThat(infos.get(0).getId()).isEqualTo(8L);
        assertThat(infos.get(0).getReceivedDate()).isEqualTo(RECEIVED);
        assertThat(infos.get(0).getReviewedDate()).isEqualTo(REVIEWED);
        // Each QuestionData comes back as a map with exactly the keys question and answer.
        assertThat((List<Object>) infos.get(0).getFeedbackDataList()).containsExactly(Map.of("question", "How was it?", "answer", "Good"));
    }
}
