/*
 * Turns a generic notification event into an email notification event by matching its type name to
 * an email type and filling a template model and recipient lists. The main method creates the
 * email event and attaches a LinkedHashMap model to it. It then sends the event down one of four
 * paths: account activation or password change, plain employee events, project, bid request and
 * purchase order items, or feedback. Each helper reads the source event's "data" entry and writes
 * straight into that shared event and map, so they return nothing. Callers get null when the type
 * has no email counterpart or is not handled.
 */
package com.fs.ps.app.application.notification.factory;

import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.AccountsActivationModel;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.BidRequestModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationFactory {

    @Autowired
    JsonUtils jsonUtils;

    /**
     * Maps the type with toString, so a name-based match is assumed between the two enums. The
     * model map is attached before the switch and helpers fill it by reference afterwards. Any
     * email type not listed in the switch falls through to return null, as does a null type.
     */
    public EmailNotificationEvent getEmailNotificationEvent(NotificationEvent notificationEvent) {
        EmailNotificationEvent emailNotificationEvent = new EmailNotificationEvent(EmailNotificationEvent.EmailNotificationType.getEmailNotificationType(notificationEvent.getType().toString()));
        Map<String, Object> modelMap = new LinkedHashMap<>();
        emailNotificationEvent.setModel(modelMap);
        if (Objects.nonNull(emailNotificationEvent.getType()))
            switch (emailNotificationEvent.getType()) {
                case INITIATE_USER_ACCOUNT_ACTIVATE:
                case INITIATE_USER_CHANGE_PASSWORD: {
                    // The "data" entry must hold a Pair with the activation record on the left and
                    // the employee on the right. Any other value makes this unchecked cast fail
                    // with ClassCastException, and a missing entry gives a NullPointerException on
                    // getLeft.
                    Pair<AccountsActivationModel, EmployeeModel> employeeModelAccountPair = (Pair<AccountsActivationModel, EmployeeModel>) notificationEvent.getModel().get("data");
                    modelMap.put("key", employeeModelAccountPair.getLeft().getKey());
                    modelMap.put("identifier", employeeModelAccountPair.getLeft().getIdentifier());
                    // Only the password-change type gets "changepassword"; the activation type
                    // gets "activateaccount".
                    modelMap.put("urlType", EmailNotificationEvent.EmailNotificationType.INITIATE_USER_CHANGE_PASSWORD.equals(emailNotificationEvent.getType()) ? "changepassword" : "activateaccount");
                    getEmailNotificationItem(emailNotificationEvent, modelMap, employeeModelAccountPair.getRight());
                    return emailNotificationEvent;
                }
                case EMPLOYEE_REGISTERED:
                case USER_ACCOUNT_ACTIVATION_CONFIRMATION: {
                    // For these two types "data" is the employee itself, so only the name, email
                    // and id fields are filled and no key or urlType is set.
                    EmployeeModel employeeModel = (EmployeeModel) notificationEvent.getModel().get("data");
                    getEmailNotificationItem(emailNotificationEvent, modelMap, employeeModel);
                    return emailNotificationEvent;
                }
                case BID_REQUEST_CREATED:
                case BID_REQUEST_UPDATED:
                case BID_REQUEST_STATUS_UPDATED:
                case PURCHASE_ORDER_CREATED:
                case PURCHASE_ORDER_UPDATED:
                case PURCHASE_ORDER_STATUS_UPDATED:
                case PROJECT_CREATED:
                case PROJECT_UPDATED:
                case PROJECT_STATUS_UPDATED:
                    getItemEmailNotificationItem(emailNotificationEvent, notificationEvent.getModel());
                    return emailNotificationEvent;
                case FEEDBACK_CREATED:
                case FEEDBACK_UPDATED:
                case FEEDBACK_REQUEST_STATUS_UPDATED:
                case FEEDBACK_REQUEST_RESPONSE_RECEIVED:
                case FEEDBACK_REQUEST_SENT:
                case FEEDBACK_REQUEST_UPDATED:
                case FEEDBACK_REQUEST_REMINDER: {
                    getFeedbackEmailNotificationItem(emailNotificationEvent, notificationEvent.getModel());
                    return emailNotificationEvent;
                }
            }
        return null;
    }

    /**
     * Starts from the type's default subject and may replace or extend it per case. The final
     * subject is written at the end, after every branch. In every case "data" is cast to the
     * feedback or feedback-request info expected for that type.
     */
    private void getFeedbackEmailNotificationItem(EmailNotificationEvent emailNotificationEvent, Map<String, Object> model) {
        Map<String, Object> modelMap = emailNotificationEvent.getModel();
        String subject = emailNotificationEvent.getType().getSubject();
        switch (emailNotificationEvent.getType()) {
            case FEEDBACK_CREATED:
            case FEEDBACK_UPDATED: {
                FeedbackModel.FeedbackInfo feedbackInfo = (FeedbackModel.FeedbackInfo) model.get("data");
                setFeedbackInfo(modelMap, feedbackInfo);
                modelMap.put("employeeName", feedbackInfo.getRequestedEmployeeInfo().getName());
                // The feedback creator goes in To and the last modifier in CC. In the
                // request-received case both go in To.
                emailNotificationEvent.addToEmployeeId(feedbackInfo.getCreatedBy());
                emailNotificationEvent.addCCEmployeeId(feedbackInfo.getModifiedBy());
                modelMap.put("url", emailNotificationEvent.getType().getUrl());
                modelMap.put("feedbackRequest", feedbackInfo.getFeedbackRequestInfos());
                break;
            }
            case FEEDBACK_REQUEST_STATUS_UPDATED: {
                FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo = (FeedbackRequestModel.FeedbackRequestInfo) model.get("data");
                setFeedbackInfo(modelMap, feedbackRequestInfo.getFeedbackInfo());
                modelMap.put("employeeName", feedbackRequestInfo.getFeedbackInfo().getRequestedEmployeeInfo().getName());
                emailNotificationEvent.addToEmployeeId(feedbackRequestInfo.getFeedbackInfo().getCreatedBy());
                emailNotificationEvent.addCCEmployeeId(feedbackRequestInfo.getFeedbackInfo().getModifiedBy());
                modelMap.put("url", emailNotificationEvent.getType().getUrl());
                break;
            }
            case FEEDBACK_REQUEST_UPDATED:
            case FEEDBACK_REQUEST_RESPONSE_RECEIVED: {
                FeedbackRequestModel.FeedbackRequestInfo feedbackRequestFinalInfo = (FeedbackRequestModel.FeedbackRequestInfo) model.get("data");
                setFeedbackInfo(modelMap, feedbackRequestFinalInfo.getFeedbackInfo());
                // A non-empty subject on the feedback overrides the type's default before the
                // suffix is added. For example, subject "Q3 Review" becomes "Q3 Review - Feedback
                // Sent, Thank you!".
                if (StringUtils.isNotEmpty(feedbackRequestFinalInfo.getFeedbackInfo().getEmailSubject())) subject = feedbackRequestFinalInfo.getFeedbackInfo().getEmailSubject();
                if (EmailNotificationEvent.EmailNotificationType.FEEDBACK_REQUEST_UPDATED.equals(emailNotificationEvent.getType())) {
                    modelMap.put("clientResponse", true);
                    modelMap.put("employeeName", feedbackRequestFinalInfo.getPersonName());
                    modelMap.put("url", emailNotificationEvent.getType().getUrl());
                    modelMap.put("key", feedbackRequestFinalInfo.getKey());
                    modelMap.put("id", feedbackRequestFinalInfo.getId());
                    // Replaces any To addresses with a one-element immutable set holding the
                    // respondent's email. Set.of throws NullPointerException if that email is
                    // null.
                    emailNotificationEvent.setToEmails(Set.of(feedbackRequestFinalInfo.getPersonEmail()));
                    subject += " - Feedback Sent, Thank you!";
                } else {
                    subject += " - Feedback Received!";
                    emailNotificationEvent.addToEmployeeId(feedbackRequestFinalInfo.getFeedbackInfo().getCreatedBy());
                    emailNotificationEvent.addToEmployeeId(feedbackRequestFinalInfo.getFeedbackInfo().getModifiedBy());
                }
                break;
            }
            case FEEDBACK_REQUEST_SENT:
            case FEEDBACK_REQUEST_REMINDER: {
                FeedbackRequestModel.FeedbackRequestInfo feedbackRequestClientInfo = (FeedbackRequestModel.FeedbackRequestInfo) model.get("data");
                // Same override rule as above. For the reminder type the suffix is added after the
                // override, giving for example "Q3 Review - Gentle Reminder".
                if (StringUtils.isNotEmpty(feedbackRequestClientInfo.getFeedbackInfo().getEmailSubject()))
                    subject = feedbackRequestClientInfo.getFeedbackInfo().getEmailSubject();
                if (EmailNotificationEvent.EmailNotificationType.FEEDBACK_REQUEST_REMINDER.equals(emailNotificationEvent.getType())) {
                    modelMap.put("reminder", true);
                    subject += " - Gentle Reminder";
                }
                setFeedbackInfo(modelMap, feedbackRequestClientInfo.getFeedbackInfo());
                modelMap.put("employeeName", feedbackRequestClientInfo.getPersonName());
                modelMap.put("key", feedbackRequestClientInfo.getKey());
                modelMap.put("id", feedbackRequestClientInfo.getId());
                emailNotificationEvent.setToEmails(Set.of(feedbackRequestClientInfo.getPersonEmail()));
                modelMap.put("url", emailNotificationEvent.getType().getUrl());
                break;
            }
        }
        // Runs for every type that reaches this method, so the template always gets a subject key.
        modelMap.put("subject", subject);
    }

    /**
     * Copies the shared feedback fields under project-oriented keys. The item name and id become
     * "projectName" and "projectId" no matter what kind of item the feedback is about.
     */
    private void setFeedbackInfo(Map<String, Object> modelMap, FeedbackModel.FeedbackInfo feedbackInfo) {
        modelMap.put("feedbackName", feedbackInfo.getName());
        modelMap.put("feedbackId", feedbackInfo.getId());
        modelMap.put("projectName", feedbackInfo.getItemName());
        modelMap.put("serviceLines", feedbackInfo.getServiceLines());
        modelMap.put("projectId", feedbackInfo.getItemId());
    }

    /**
     * Recipients and model depend on the runtime subtype of "data". When "data" is null the model
     * stays empty and neither url nor subject is set.
     */
    private void getItemEmailNotificationItem(EmailNotificationEvent emailNotificationEvent, Map<String, Object> model) {
        BaseRepositoryModel.ItemInfo itemInfo = (BaseRepositoryModel.ItemInfo) model.get("data");
        // A missing INCLUDE_FINANCE flag counts as false. A present value must be a Boolean for
        // the cast to succeed.
        boolean includeFinance = Objects.nonNull(model.get("INCLUDE_FINANCE")) ? (Boolean) model.get("INCLUDE_FINANCE") : false;
        Map<String, Object> modelMap = emailNotificationEvent.getModel();
        if (itemInfo != null) {
            if (itemInfo instanceof BaseProjectModel.BaseProjectInfo) {
                BaseProjectModel.BaseProjectInfo baseProjectInfo = (BaseProjectModel.BaseProjectInfo) itemInfo;
                // Watchers are added to CC first, but the finance branch below calls
                // setCcEmails(null) right after. In that branch the earlier watcher CCs are
                // discarded.
                if (CollectionUtils.isNotEmpty(baseProjectInfo.getWatchers()))
                    emailNotificationEvent.addCCEmails(new HashSet<>(baseProjectInfo.getWatchers()));
                // The finance-only route needs both a non-empty finance watcher list and the flag.
                // Then those watchers become the whole To list and no owner, creator or modifier
                // is added.
                if (CollectionUtils.isNotEmpty(baseProjectInfo.getFinanceTeamWatchers()) && includeFinance) {
                    emailNotificationEvent.setToEmails(new HashSet<>(baseProjectInfo.getFinanceTeamWatchers()));
                    emailNotificationEvent.setCcEmails(null);
                } else {
                    // Otherwise the owner is copied in CC, and the creator and modifier go in To,
                    // each only when non-null.
                    Long owner = baseProjectInfo.getOwner();
                    if (Objects.nonNull(owner))
                        emailNotificationEvent.addCCEmployeeId(owner);
                    if (Objects.nonNull(itemInfo.getCreatedBy()))
                        emailNotificationEvent.addToEmployeeId(itemInfo.getCreatedBy());
                    if (Objects.nonNull(itemInfo.getModifiedBy()))
                        emailNotificationEvent.addToEmployeeId(itemInfo.getModifiedBy());
                }
                modelMap.put("id", baseProjectInfo.getId());
                modelMap.put("itemName", baseProjectInfo.getName());
                // includeFinance is written as the resolved boolean, so the template sees false
                // even when the flag was absent.
                modelMap.put("includeFinance", includeFinance);
                modelMap.put("status", baseProjectInfo.getStatus());
                modelMap.put("itemInfoMap", baseProjectInfo);
            }
            // This check is separate from the project check, not an else. For a bid request, the
            // owner and watchers go in CC only and no To recipient is added here.
            if (itemInfo instanceof BidRequestModel.BidRequestInfo) {
                BidRequestModel.BidRequestInfo bidRequestInfo = (BidRequestModel.BidRequestInfo) itemInfo;
                Long owner = bidRequestInfo.getBidRequestOwner();
                if (Objects.nonNull(owner))
                    emailNotificationEvent.addCCEmployeeId(owner);
                if (CollectionUtils.isNotEmpty(bidRequestInfo.getWatchers()))
                    emailNotificationEvent.addCCEmails(new HashSet<>(bidRequestInfo.getWatchers()));
                modelMap.put("id", bidRequestInfo.getId());
                modelMap.put("itemName", bidRequestInfo.getStudyName());
                modelMap.put("status", bidRequestInfo.getStatus());
                modelMap.put("itemInfoMap", bidRequestInfo);
            }
            // Url and subject come from the email type and are set for any non-null item, even one
            // that matches neither subtype.
            modelMap.put("url", emailNotificationEvent.getType().getUrl());
            modelMap.put("subject", emailNotificationEvent.getType().getSubject());
        }
    }

    /**
     * Does nothing for a null employee, which leaves To unset and leaves the model with only the
     * keys the caller already added.
     */
    private void getEmailNotificationItem(EmailNotificationEvent emailNotificationEvent, Map<String, Object> modelMap, EmployeeModel employeeModel) {
        if (employeeModel != null) {
            // Copying the one-element Set.of result into a HashSet gives a mutable To set. Set.of
            // throws NullPointerException when the employee's email is null.
            emailNotificationEvent.setToEmails(new HashSet<> (Set.of(employeeModel.getEmail())));
            modelMap.put("name", employeeModel.getName());
            modelMap.put("email", employeeModel.getEmail());
            modelMap.put("id", employeeModel.getId());
        }
    }
}
