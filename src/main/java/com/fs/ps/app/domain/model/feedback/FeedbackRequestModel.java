/*
 * A feedback asked of one person: the key they answer with, the answers as JSON and the dates of
 * each status. FeedbackRequestInfo is its outward form.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
public class FeedbackRequestModel extends BaseRepositoryModel {

    private Long feedbackId;
    private String personName;
    private String personEmail;
    private String feedbackData;
    private String key;
    private Status status;
    private Timestamp requestedDate;
    private Timestamp receivedDate;
    private Timestamp reviewedDate;
    private Timestamp closedDate;
    private Long requestedBy;
    private Long reviewedBy;

    /**
     * Four of the five statuses have a matching timestamp field below (requested, received,
     * reviewed, closed). DRAFT has none.
     */
    public enum Status {
        DRAFT, REQUESTED, RECEIVED, REVIEWED, CLOSED
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder(toBuilder = true)
    @NoArgsConstructor
    public static class FeedbackRequestInfo extends BaseRepositoryModel.ItemInfo {
        private Long feedbackId;
        private FeedbackModel.FeedbackInfo feedbackInfo;
        private String personName;
        private String personEmail;
        /**
         * The list is typed List<?>, so the element type is fixed by whatever fills it from
         * feedbackData. Callers must cast the elements.
         */
        private List<?> feedbackDataList;
        private String key;
        private Status status;
        /**
         * The model keeps Timestamp and this info keeps LocalDateTime. Neither carries a zone, so
         * a conversion between them relies on the JVM default zone.
         */
        private LocalDateTime requestedDate;
        private LocalDateTime receivedDate;
        private LocalDateTime reviewedDate;
        private LocalDateTime closedDate;
        private Long requestedBy;
        private Long reviewedBy;
    }
}
