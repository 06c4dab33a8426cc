/*
 * A mail to send for a notification: its type (subject and link), the template model and the
 * recipients, given as addresses or as employee ids still to be resolved.
 */
package com.fs.ps.app.notification.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class EmailNotificationEvent {

    private final EmailNotificationType type;
    private Map<String, Object> model;
    /**
     * Address sets start null, unlike the id sets. EmailNotificationManager reads a null address
     * set as no addresses.
     */
    private Set<String> toEmails;
    private Set<String> ccEmails;
    /**
     * The id sets start empty so the add methods can call add without a null check. Keep them
     * non-null if you replace them through the setters.
     */
    private Set<Long> toEmployeeIds = new HashSet<>();
    private Set<Long> ccEmployeeIds = new HashSet<>();

    /**
     * Backed by a HashSet, so adding the same id twice keeps one.
     */
    public void addToEmployeeId(Long employeeId) {
        toEmployeeIds.add(employeeId);
    }

    public void addCCEmployeeId(Long employeeId) {
        ccEmployeeIds.add(employeeId);
    }

    /**
     * Creates the cc set on first use, then merges into it. emails must be non-null, or addAll
     * throws.
     */
    public void addCCEmails(Set<String> emails) {
        if (ccEmails == null) {
            ccEmails = new HashSet<>();
        }
        ccEmails.addAll(emails);
    }

    @Getter
    @AllArgsConstructor
    public enum EmailNotificationType {
        /**
         * Each constant holds a default subject and a relative link path. EmailNotificationManager
         * uses the model's "subject" entry when present and falls back to this subject.
         */
        INITIATE_USER_ACCOUNT_ACTIVATE("Activate your account", "/account"),
        INITIATE_USER_CHANGE_PASSWORD("Change your password", "/account"),
        EMPLOYEE_REGISTERED("Welcome, you are registered", "/login"),
        USER_ACCOUNT_ACTIVATION_CONFIRMATION("Your account is active", "/login"),
        BID_REQUEST_CREATED("Bid request created", "/bid-requests"),
        BID_REQUEST_UPDATED("Bid request updated", "/bid-requests"),
        BID_REQUEST_STATUS_UPDATED("Bid request status updated", "/bid-requests"),
        PURCHASE_ORDER_CREATED("Purchase order created", "/purchase-orders"),
        PURCHASE_ORDER_UPDATED("Purchase order updated", "/purchase-orders"),
        PURCHASE_ORDER_STATUS_UPDATED("Purchase order status updated", "/purchase-orders"),
        PROJECT_CREATED("Project created", "/projects"),
        PROJECT_UPDATED("Project updated", "/projects"),
        PROJECT_STATUS_UPDATED("Project status updated", "/projects"),
        FEEDBACK_CREATED("Feedback created", "/feedbacks"),
        FEEDBACK_UPDATED("Feedback updated", "/feedbacks"),
        FEEDBACK_REQUEST_STATUS_UPDATED("Feedback request status updated", "/feedbacks"),
        FEEDBACK_REQUEST_RESPONSE_RECEIVED("Feedback", "/feedbacks"),
        FEEDBACK_REQUEST_SENT("Your feedback is requested", "/feedback"),
        FEEDBACK_REQUEST_UPDATED("Feedback", "/feedback"),
        FEEDBACK_REQUEST_REMINDER("Your feedback is requested", "/feedback");

        private final String subject;
        private final String url;

        /**
         * Matches the exact, case-sensitive name, so "PROJECT_CREATED" gives PROJECT_CREATED and
         * "project_created" gives null. Of the NotificationEventType names, only
         * TASK_ACTIVITY_LEAVE_UPDATED has no constant here, so looking it up gives null.
         */
        public static EmailNotificationType getEmailNotificationType(String name) {
            return Arrays.stream(values()).filter(type -> type.name().equals(name)).findFirst().orElse(null);
        }
    }
}
