/*
 * A feedback asked about an item; service lines are kept as a comma string and the schedule as
 * JSON. FeedbackInfo is what feedback notifications carry.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeModel;

import java.sql.Timestamp;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
public class FeedbackModel extends BaseRepositoryModel {

    private String type;
    private String subType;
    private String serviceLines;
    private Long templateId;
    private String name;
    private String description;
    private String emailSubject;
    private Long itemId;
    private String itemName;
    private Timestamp expiryDate;
    private String scheduleData;
    /**
     * These flags are boxed, so a row can leave them null. Unboxing a null throws, so test with
     * Boolean.TRUE.equals.
     */
    private Boolean active;
    private Boolean draft;
    private Boolean recurring;
    private Long recurringFromId;

    /**
     * Equality and hashing include the inherited ItemInfo fields (callSuper). This lets two infos
     * with the same feedback fields but different item data compare unequal.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder(toBuilder = true)
    @NoArgsConstructor
    public static class FeedbackInfo extends BaseRepositoryModel.ItemInfo {
        private String name;
        private String itemName;
        private Long itemId;
        private String serviceLines;
        private String emailSubject;
        private EmployeeModel requestedEmployeeInfo;
        /**
         * Don't point a request's feedbackInfo back at this same object: the generated equals,
         * hashCode and toString walk both fields and would recurse without end.
         */
        private List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos;
    }
}
