/*
 * Something that happened in the application, published to the Spring context; its model holds
 * the item under "data" and any flags (such as INCLUDE_FINANCE).
 */
package com.fs.ps.app.notification.event;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NotificationEvent {

    private NotificationEventType type;
    private Map<String, Object> model;

    public enum NotificationEventType {
        INITIATE_USER_ACCOUNT_ACTIVATE, INITIATE_USER_CHANGE_PASSWORD, EMPLOYEE_REGISTERED,
        USER_ACCOUNT_ACTIVATION_CONFIRMATION, BID_REQUEST_CREATED, BID_REQUEST_UPDATED, BID_REQUEST_STATUS_UPDATED,
        PURCHASE_ORDER_CREATED, PURCHASE_ORDER_UPDATED, PURCHASE_ORDER_STATUS_UPDATED, PROJECT_CREATED,
        PROJECT_UPDATED, PROJECT_STATUS_UPDATED, FEEDBACK_CREATED, FEEDBACK_UPDATED, FEEDBACK_REQUEST_STATUS_UPDATED,
        FEEDBACK_REQUEST_RESPONSE_RECEIVED, FEEDBACK_REQUEST_SENT, FEEDBACK_REQUEST_UPDATED, FEEDBACK_REQUEST_REMINDER,
        TASK_ACTIVITY_LEAVE_UPDATED
    }
}
