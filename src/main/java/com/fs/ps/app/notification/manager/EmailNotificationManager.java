/*
 * Sends the application's mails over SMTP: the mail NotificationFactory makes of each published
 * NotificationEvent, report mails rendered from Thymeleaf templates, and plain alerts to the
 * support address. Sending runs off the caller's thread; a failure is logged.
 */
package com.fs.ps.app.notification.manager;

import com.fs.ps.app.application.notification.factory.NotificationFactory;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Component;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Component
@Slf4j
public class EmailNotificationManager {

    /**
     * The Thymeleaf template name every event mail is rendered with. The engine's resolver maps it
     * to a template file.
     */
    public static final String NOTIFICATION_TEMPLATE = "notification";

    @Autowired
    private JavaMailSender mailSender;
    @Autowired
    private TemplateEngine templateEngine;
    @Autowired
    private NotificationFactory notificationFactory;
    @Autowired
    private EmployeeRepository employeeRepository;
    /**
     * This value and supportEmail have no default, so startup fails if either property is missing.
     */
    @Value("${notification.from}")
    private String from;
    @Value("${notification.support}")
    private String supportEmail;

    /**
     * A type the factory makes no mail of sends nothing; employee ids become their emails.
     */
    @EventListener
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        EmailNotificationEvent emailNotificationEvent = notificationFactory.getEmailNotificationEvent(notificationEvent);
        if (Objects.isNull(emailNotificationEvent)) {
            return;
        }
        // Resolves the to and cc recipients concurrently, and mails once both sets are ready. Each
        // collect emits a set even when empty, so zip always gets both. The subject comes from the
        // model's "subject" entry, cast to String, when present: {"subject": "Q3 review"} gives
        // "Q3 review", and without that key PROJECT_CREATED gives "Project created". No sender
        // name is set here.
        Mono.zip(getEmails(emailNotificationEvent.getToEmails(), emailNotificationEvent.getToEmployeeIds()),
                        getEmails(emailNotificationEvent.getCcEmails(), emailNotificationEvent.getCcEmployeeIds()))
                .subscribe(emails -> sendNotification(EmailTemplateInfo.builder()
                        .toList(emails.getT1())
                        .ccList(emails.getT2())
                        .subject((String) emailNotificationEvent.getModel().getOrDefault("subject", emailNotificationEvent.getType().getSubject()))
                        .templateName(NOTIFICATION_TEMPLATE)
                        .model(emailNotificationEvent.getModel())
                        .build()));
    }

    /**
     * Fetches each employee by id and takes the email, then appends the given addresses. Ids with
     * no row are skipped, and a null address set counts as empty. Collecting into a Set sends an
     * address given both ways only once, in no particular order.
     */
    private Mono<Set<String>> getEmails(Set<String> emails, Set<Long> employeeIds) {
        return employeeRepository.findAllById(employeeIds)
                .map(EmployeeModel::getEmail)
                .concatWith(Flux.fromIterable(Optional.ofNullable(emails).orElse(Set.of())))
                .collect(Collectors.toSet());
    }

    /**
     * Returns at once; the message is built and sent later inside send. The model becomes the
     * Thymeleaf variables, and toList must be non-null.
     */
    public void sendNotification(EmailTemplateInfo emailTemplateInfo) {
        send(message -> {
            Context context = new Context();
            context.setVariables(emailTemplateInfo.getModel());
            // UTF-8 so non-ASCII subjects, names and bodies are encoded correctly.
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            // Shows senderName as the display name beside the configured from address.
            helper.setFrom(from, emailTemplateInfo.getSenderName());
            helper.setTo(emailTemplateInfo.getToList().toArray(String[]::new));
            // cc is set only when a set exists; null means no cc header.
            if (Objects.nonNull(emailTemplateInfo.getCcList())) {
                helper.setCc(emailTemplateInfo.getCcList().toArray(String[]::new));
            }
            helper.setSubject(emailTemplateInfo.getSubject());
            // The true flag marks the rendered body as HTML.
            helper.setText(templateEngine.process(emailTemplateInfo.getTemplateName(), context), true);
        });
    }

    /**
     * Sends a plain-text alert to the configured support address. Without a body it builds one
     * from subject and age, for example subject "ZingHR Service" and 45 give "ZingHR Service was
     * last seen 45 minutes ago".
     */
    public void notifySupport(String subject, String body, long lastSeenInMins) {
        send(message -> {
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(from);
            helper.setTo(supportEmail);
            helper.setSubject(subject);
            helper.setText(Objects.nonNull(body) ? body : subject + " was last seen " + lastSeenInMins + " minutes ago");
        });
    }

    /**
     * Runs the blocking JavaMail send on the boundedElastic scheduler so the caller's thread never
     * waits. Any failure, including one thrown while the preparator builds the message, is only
     * logged and never reaches the caller.
     */
    private void send(MimeMessagePreparator preparator) {
        Mono.fromRunnable(() -> mailSender.send(preparator))
                .subscribeOn(Schedulers.boundedElastic())
                .subscribe(null, error -> log.error("Unable to send mail", error));
    }
}
