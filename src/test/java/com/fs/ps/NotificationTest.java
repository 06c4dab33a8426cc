/*
 * Covers mail notifications in two ways. End to end, creating an employee or publishing an event
 * leads to a real mail caught by GreenMail. Directly, NotificationFactory turns an event type and
 * a model map keyed "data" into an EmailNotificationEvent whose recipients and template model are
 * checked. The direct tests pin down who goes in To and Cc, by employee id or address, which keys
 * the model carries, and how the subject comes from the type or from a feedback's own subject. A
 * type with no mail gives null and sends nothing.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.application.notification.factory.NotificationFactory;
import com.fs.ps.app.domain.model.AccountsActivationModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.BidRequestModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent.NotificationEventType;

import java.util.List;
import java.util.Map;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.web.reactive.server.WebTestClient;

class NotificationTest extends IntegrationTestBase {

    @Autowired
    private NotificationFactory notificationFactory;
    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private EmployeeRepository employeeRepository;
    @Autowired
    private WebTestClient client;

    /**
     * The fixed id 7 lets tests see the id copied into the mail model. This employee is never
     * saved.
     */
    private static final EmployeeModel ANN = EmployeeModel.builder().id(7L).name("Ann").email("ann@example.com").build();

    /**
     * Calls the factory directly without publishing, so nothing is sent.
     */
    private EmailNotificationEvent mail(NotificationEventType type, Map<String, Object> model) {
        return notificationFactory.getEmailNotificationEvent(new NotificationEvent(type, model));
    }

    @Test
    void createdEmployeeGetsRegistrationMail() throws Exception {
        // Posting through the API, rather than saving to the repository, runs the application's
        // own creation path, which sends the registration mail.
        client.post().uri("/api/v1/employees")
                .bodyValue(Map.of("name", "Ann", "email", "ann@example.com", "empCode", "E1", "userTeamId", 1))
                .exchange().expectStatus().isOk();

        List<MimeMessage> mails = mailsTo("ann@example.com", 1);
        assertThat(mails).hasSize(1);
        assertThat(mails.get(0).getSubject()).isEqualTo("Welcome, you are registered");
        assertThat(mails.get(0).getContent().toString()).contains("Ann (ann@example.com)");
    }

    @Test
    void publishedItemEventMailsEmployeesByIdAndWatchersInCopy() throws Exception {
        EmployeeModel bob = employeeRepository.save(EmployeeModel.builder().name("Bob").email("bob@example.com").build()).block();
        publisher.publishEvent(new NotificationEvent(NotificationEventType.PROJECT_CREATED, Map.of("data",
                BaseProjectModel.BaseProjectInfo.builder().id(3L).name("Apollo").status("OPEN").createdBy(bob.getId())
                        .watchers(List.of("watcher@example.com")).build())));

        List<MimeMessage> mails = mailsTo("bob@example.com", 1);
        assertThat(mails).hasSize(1);
        assertThat(mails.get(0).getSubject()).isEqualTo("Project created");
        // Watcher addresses go in Cc, not To.
        assertThat(mails.get(0).getHeader("Cc")[0]).isEqualTo("watcher@example.com");
        assertThat(mails.get(0).getContent().toString()).contains("Apollo: OPEN");
    }

    @Test
    void typeWithoutMailSendsNothing() {
        // The factory gives null for this type, and publishing it sends nothing. mailsTo waits its
        // full five seconds and then returns an empty list.
        assertThat(mail(NotificationEventType.TASK_ACTIVITY_LEAVE_UPDATED, Map.of("data", ANN))).isNull();
        publisher.publishEvent(new NotificationEvent(NotificationEventType.TASK_ACTIVITY_LEAVE_UPDATED, Map.of("data", ANN)));
        assertThat(mailsTo("ann@example.com", 1)).isEmpty();
    }

    @Test
    void accountMailsCarryKeyAndUrlTypeToTheEmployee() {
        // Both account mails go to the employee's address with key, identifier and id, and differ
        // only in urlType. The confirmation type takes a bare employee and carries only name,
        // email and id.
        Pair<AccountsActivationModel, EmployeeModel> pair = Pair.of(AccountsActivationModel.builder().key("k1").identifier("i1").build(), ANN);

        EmailNotificationEvent change = mail(NotificationEventType.INITIATE_USER_CHANGE_PASSWORD, Map.of("data", pair));
        assertThat(change.getToEmails()).containsExactly("ann@example.com");
        assertThat(change.getModel()).containsEntry("key", "k1").containsEntry("identifier", "i1")
                .containsEntry("urlType", "changepassword").containsEntry("id", 7L);
        assertThat(mail(NotificationEventType.INITIATE_USER_ACCOUNT_ACTIVATE, Map.of("data", pair)).getModel())
                .containsEntry("urlType", "activateaccount");
        assertThat(mail(NotificationEventType.USER_ACCOUNT_ACTIVATION_CONFIRMATION, Map.of("data", ANN)).getModel())
                .containsOnlyKeys("name", "email", "id");
    }

    @Test
    void itemMailsGoToFinanceOnlyWhenAskedAndBidRequestsCopyOwner() {
        // Owner 1, creator 2 and modifier 3 let each role be traced. Creator and modifier go in
        // To, the owner goes in Cc by id, and watchers go in Cc by address.
        BaseProjectModel.BaseProjectInfo purchaseOrder = BaseProjectModel.BaseProjectInfo.builder().id(5L).name("PO-1")
                .status("WON").owner(1L).createdBy(2L).modifiedBy(3L).watchers(List.of("w@example.com"))
                .financeTeamWatchers(List.of("finance@example.com")).build();

        EmailNotificationEvent plain = mail(NotificationEventType.PURCHASE_ORDER_CREATED, Map.of("data", purchaseOrder));
        assertThat(plain.getToEmployeeIds()).containsExactlyInAnyOrder(2L, 3L);
        assertThat(plain.getCcEmployeeIds()).containsExactly(1L);
        assertThat(plain.getCcEmails()).containsExactly("w@example.com");
        assertThat(plain.getModel()).containsEntry("includeFinance", false).containsEntry("itemName", "PO-1")
                .containsEntry("subject", "Purchase order created").containsEntry("url", "/purchase-orders");

        // With INCLUDE_FINANCE true the mail goes only to the finance watchers: To has no employee
        // ids and Cc emails is null rather than empty.
        EmailNotificationEvent finance = mail(NotificationEventType.PURCHASE_ORDER_STATUS_UPDATED,
                Map.of("data", purchaseOrder, "INCLUDE_FINANCE", true));
        assertThat(finance.getToEmails()).containsExactly("finance@example.com");
        assertThat(finance.getCcEmails()).isNull();
        assertThat(finance.getToEmployeeIds()).isEmpty();
        assertThat(finance.getModel()).containsEntry("includeFinance", true);

        // For a bid request To is empty, the request owner 4 is in Cc, and itemName comes from
        // studyName.
        EmailNotificationEvent bid = mail(NotificationEventType.BID_REQUEST_CREATED, Map.of("data",
                BidRequestModel.BidRequestInfo.builder().id(9L).studyName("Study").status("NEW").bidRequestOwner(4L)
                        .watchers(List.of("bw@example.com")).build()));
        assertThat(bid.getToEmployeeIds()).isEmpty();
        assertThat(bid.getCcEmployeeIds()).containsExactly(4L);
        assertThat(bid.getCcEmails()).containsExactly("bw@example.com");
        assertThat(bid.getModel()).containsEntry("itemName", "Study").containsEntry("id", 9L);
    }

    @Test
    void feedbackMailsTakeTheFeedbackSubjectAndRecipients() {
        FeedbackModel.FeedbackInfo feedback = FeedbackModel.FeedbackInfo.builder().id(1L).name("Quarterly").itemId(5L)
                .itemName("Apollo").emailSubject("Q3 Review").createdBy(2L).modifiedBy(3L).requestedEmployeeInfo(ANN).build();
        FeedbackRequestModel.FeedbackRequestInfo request = FeedbackRequestModel.FeedbackRequestInfo.builder().id(8L)
                .feedbackInfo(feedback).personName("Client").personEmail("client@example.com").key("key8").build();

        // The reminder goes to the person's own address. Its subject is the feedback's email
        // subject followed by " - Gentle Reminder", and employeeName is the person's name.
        EmailNotificationEvent reminder = mail(NotificationEventType.FEEDBACK_REQUEST_REMINDER, Map.of("data", request));
        assertThat(reminder.getToEmails()).containsExactly("client@example.com");
        assertThat(reminder.getModel()).containsEntry("subject", "Q3 Review - Gentle Reminder").containsEntry("reminder", true)
                .containsEntry("key", "key8").containsEntry("projectName", "Apollo").containsEntry("employeeName", "Client");

        // With no email subject, the subject falls back to "Feedback - Feedback Received!". The
        // mail goes to creator 2 and modifier 3 by id.
        EmailNotificationEvent received = mail(NotificationEventType.FEEDBACK_REQUEST_RESPONSE_RECEIVED,
                Map.of("data", request.toBuilder().feedbackInfo(feedback.toBuilder().emailSubject(null).build()).build()));
        assertThat(received.getToEmployeeIds()).containsExactlyInAnyOrder(2L, 3L);
        assertThat(received.getModel()).containsEntry("subject", "Feedback - Feedback Received!");

        // On creation the creator is in To and the modifier in Cc. employeeName here comes from
        // requestedEmployeeInfo, not from a person's name.
        EmailNotificationEvent created = mail(NotificationEventType.FEEDBACK_CREATED, Map.of("data", feedback));
        assertThat(created.getToEmployeeIds()).containsExactly(2L);
        assertThat(created.getCcEmployeeIds()).containsExactly(3L);
        assertThat(created.getModel()).containsEntry("subject", "Feedback created").containsEntry("employeeName", "Ann");
    }
}
