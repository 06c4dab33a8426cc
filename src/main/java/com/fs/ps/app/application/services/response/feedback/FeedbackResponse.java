/*
 * A feedback as the API answers it.
 */
package com.fs.ps.app.application.services.response.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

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
public class FeedbackResponse extends BaseRepositoryModel.ItemInfo {

    private String type;
    private String subType;
    private List<String> serviceLines;
    private Long templateId;
    private String name;
    private String description;
    private String emailSubject;
    private Long itemId;
    private String itemName;
    /**
     * A LocalDateTime, matching the LocalDateTime audit dates ItemInfo carries.
     */
    private LocalDateTime expiryDate;
    private Map<String, Object> scheduleData;
    /**
     * These are Boolean wrappers, so a flag that was never set reads as null, not false.
     */
    private Boolean active;
    private Boolean recurring;
    private Long recurringFromId;
    private Boolean draft;
}
