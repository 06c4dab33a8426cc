/*
 * Shares one Spring Boot context on a random port across subclasses. The database, mail and the
 * two external hosts are set through dynamic properties before the context starts. Subclasses
 * script the HTTP servers with answer and json, read table sizes with count, and poll for effects
 * that happen after a reply with waitFor and mailsTo. Only the tables listed in TABLES are emptied
 * in cleanUp.
 */
package com.fs.ps;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The whole program on an in-memory database, with GreenMail as its mail server and local mock
 * servers as Salesforce and ZingHR. Every test starts with empty tables and mailboxes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient
public abstract class IntegrationTestBase {

    /**
     * dynamicPort lets the SMTP server take a free port, which properties then passes to
     * spring.mail.port.
     */
    protected static final GreenMail MAIL = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    /**
     * Static, so each test class that shares the context uses the same server. Each test installs
     * its own dispatcher through answer.
     */
    protected static final MockWebServer SALESFORCE = new MockWebServer();
    protected static final MockWebServer ZINGHR = new MockWebServer();
    /**
     * cleanUp empties these tables one by one before every test. A table left off this list keeps
     * rows from earlier tests.
     */
    private static final List<String> TABLES = List.of("employee", "attendance", "employee_leave_transaction",
            "task_activity", "project", "task", "purchase_order", "accounts", "schedule", "host_health_status");

    static {
        // Started in a static block so its port exists when properties reads it during context
        // startup.
        MAIL.start();
    }

    @Autowired
    protected DatabaseClient databaseClient;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
        // closes, so the data lasts across requests.
        registry.add("spring.r2dbc.url", () -> "r2dbc:h2:mem:///ps-test;DB_CLOSE_DELAY=-1");
        registry.add("spring.mail.port", () -> MAIL.getSmtp().getPort());
        registry.add("salesforce.host", () -> "http://localhost:" + SALESFORCE.getPort());
        registry.add("zinghr.host", () -> "http://localhost:" + ZINGHR.getPort());
        // A first delay of one day, 86,400,000 ms, keeps scheduled jobs from starting during a
        // test run.
        registry.add("scheduler.initial-delay-ms", () -> "86400000");
    }

    @BeforeEach
    void cleanUp() throws Exception {
        // block waits for each DELETE, so the test body starts only after every listed table is
        // empty.
        TABLES.forEach(table -> databaseClient.sql("DELETE FROM " + table).then().block());
        MAIL.purgeEmailFromAllMailboxes();
    }

    /**
     * The dispatcher receives every incoming request, so a test can record it or choose a reply
     * from it. Each call replaces the previous dispatcher.
     */
    protected static void answer(MockWebServer server, Function<RecordedRequest, MockResponse> answer) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer.apply(request);
            }
        });
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * COUNT(*) is aliased c so the row can read it by name. block returns the result
     * synchronously.
     */
    protected long count(String table) {
        return databaseClient.sql("SELECT COUNT(*) AS c FROM " + table)
                .map(row -> row.get("c", Long.class)).one().block();
    }

    /**
     * Waits up to five seconds for work started off the caller's thread to show.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fifty tries 100 ms apart make the five seconds. When time runs out the method returns
        // without error, so the caller's own assertions report the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Waits for the mails sent off the caller's thread and gives those sent to the address, once
     * each although the server keeps a copy per recipient.
     */
    protected static List<MimeMessage> mailsTo(String address, int expected) {
        // The boolean result is ignored. After five seconds the method returns whatever has
        // arrived, possibly nothing, which a test expecting no mail relies on.
        MAIL.waitForIncomingEmail(5000, expected);
        Set<String> distinctIds = new HashSet<>();
        // A message is kept when any TO recipient equals the address. distinctIds.add runs only
        // after that match and returns false for a Message-ID already seen, so per-recipient
        // copies drop out.
        return Arrays.stream(MAIL.getReceivedMessages()).filter(message -> {
            try {
                return Arrays.stream(message.getRecipients(Message.RecipientType.TO))
                        .anyMatch(recipient -> recipient.toString().equals(address)) && distinctIds.add(message.getMessageID());
            } catch (MessagingException e) {
                // getRecipients throws a checked exception that cannot leave the lambda, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }).toList();
    }
}
