/*
 * Body of a feedback create or update.
 */
package com.fs.ps.app.application.services.request.feedback;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class FeedbackRequest {

    private String type;
    private String subType;
    private List<String> serviceLines;
    private Long templateId;
    private String name;
    private String description;
    private String emailSubject;
    private Long itemId;
    private String itemName;
    private LocalDateTime expiryDate;
    /**
     * Free-form keys and values; no shape is checked by this class.
     */
    private Map<String, Object> scheduleData;
    /**
     * These are primitive flags, so a body that leaves them out binds them to false, whereas
     * FeedbackResponse uses Boolean, which can be null.
     */
    private boolean active;
    private boolean draft;
    private boolean recurring;
    private Long recurringFromId;
}
