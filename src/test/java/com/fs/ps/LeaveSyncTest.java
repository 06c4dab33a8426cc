/*
 * Tests leave sync with ZingHR played by a local server. Each test scripts ZingHR's reply, calls
 * the update endpoint with a start date, and then waits for the work that continues after the
 * reply to store leave transactions and task activities. Before each test three employees are
 * saved: E1 and E2 with leave sync on, E3 with it off. The tests check which statuses are stored,
 * that an accepted leave gives one leave activity per day with minutes taken from the day count,
 * that a later cancellation soft-deletes those activities, and that a failed pull mails support
 * and stores nothing.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.domain.repository.TaskActivityRepository;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.reactive.server.WebTestClient;

class LeaveSyncTest extends IntegrationTestBase {

    private static final String LEAVES = "/api/v1/employees/integration/leaves";

    @Autowired
    private WebTestClient client;
    @Autowired
    private EmployeeRepository employeeRepository;
    @Autowired
    private TaskActivityRepository taskActivityRepository;

    /**
     * Holds the last body ZingHR received. The dispatcher sets it on the server's own thread,
     * hence the AtomicReference.
     */
    private final AtomicReference<String> requestBody = new AtomicReference<>();
    private long ann;

    /**
     * Builds one ZingHR transaction as JSON. days goes in through %s, so 2 prints as 2.0 and 1.5
     * stays 1.5.
     */
    private static String leave(long id, String code, String status, String from, String to, double days) {
        return String.format("{\"leaveTransactionId\":%d,\"employeeCode\":\"%s\",\"status\":\"%s\",\"leaveType\":\"Casual Leave\","
                + "\"fromDate\":\"%s\",\"toDate\":\"%s\",\"noOfDays\":%s}", id, code, status, from, to, days);
    }

    /**
     * Each call replaces the dispatcher, so a second update in the same test sees the new leaves.
     */
    private void zingHrAnswers(String... leaves) {
        answer(ZINGHR, request -> {
            requestBody.set(request.getBody().readUtf8());
            return json("{\"leaveTransactions\":[" + String.join(",", leaves) + "]}");
        });
    }

    private long employee(String code, boolean leaveSync) {
        return employeeRepository.save(EmployeeModel.builder().name(code).email(code + "@example.com")
                .empCode(code).userTeamId(1L).extLeaveSyncEnabled(leaveSync).build()).block().getId();
    }

    private void update() {
        // The payload true arrives before syncing finishes, so callers wait for its effects with
        // waitFor.
        client.put().uri(LEAVES + "/update?startDate=2026-12-01T00:00:00").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload").isEqualTo(true);
    }

    private List<TaskActivityModel> activitiesOf(long leaveTransactionId) {
        return taskActivityRepository.findAll().filter(activity -> activity.getLeaveTransactionExtId() == leaveTransactionId)
                .collectList().block();
    }

    @BeforeEach
    void employees() {
        ann = employee("E1", true);
        employee("E2", true);
        employee("E3", false);
    }

    @Test
    void storesAcceptedAndCancelledLeavesAndCreatesOneActivityPerLeaveDay() throws Exception {
        // 501 is accepted for E1 over two days, 502 is cancelled for E2, 503 is pending for E2,
        // and 504 is accepted for E3, whose sync is off. The expected result is three stored rows
        // (501, 502, 504), with the pending one skipped. Only 501 is synced. 504 has no employee
        // id and 502 gets no activities.
        zingHrAnswers(leave(501, "E1", "Final Acceptance", "2026-12-21", "2026-12-22", 2),
                leave(502, "E2", "Cancelled", "2026-12-23", "2026-12-23", 1),
                leave(503, "E2", "Pending", "2026-12-28", "2026-12-28", 1),
                leave(504, "E3", "Final Acceptance", "2026-12-21", "2026-12-21", 1));
        update();
        waitFor(() -> activitiesOf(501).size() == 2 && count("employee_leave_transaction") == 3);

        // The outgoing request carries the configured token and the date part of startDate as
        // fromDate.
        assertThat(requestBody.get()).contains("\"token\":\"zinghr-token\"", "\"fromDate\":\"2026-12-01\"");
        client.get().uri(LEAVES).exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.payload[*].leaveTransactionId").value(ids -> assertThat(ids).asList().containsExactlyInAnyOrder(501, 502, 504))
                .jsonPath("$.payload[?(@.leaveTransactionId == 501)].sync").isEqualTo(true)
                .jsonPath("$.payload[?(@.leaveTransactionId == 504)].employeeId").value(ids -> assertThat(ids).asList().containsExactly((Object) null))
                .jsonPath("$.payload[?(@.leaveTransactionId == 504)].sync").isEqualTo(false)
                .jsonPath("$.payload[?(@.leaveTransactionId == 502)].sync").isEqualTo(false);
        assertThat(activitiesOf(501)).allSatisfy(activity -> {
            assertThat(activity.getEmployeeId()).isEqualTo(ann);
            // Two days over two dates gives 480 minutes each, eight hours a day, with each
            // activity starting at midnight of its day.
            assertThat(activity.getMinutes()).isEqualTo(480);
            assertThat(activity.getBillableType()).isEqualTo(TaskActivityModel.LEAVE_HOLIDAY);
        }).extracting(activity -> activity.getActualStartTime().toString())
                .containsExactlyInAnyOrder("2026-12-21 00:00:00.0", "2026-12-22 00:00:00.0");
        assertThat(activitiesOf(504)).isEmpty();
        assertThat(activitiesOf(502)).isEmpty();
    }

    @Test
    void leaveCancelledLaterSoftDeletesItsActivities() throws Exception {
        // 1.5 days over two dates gives one activity of 480 minutes and one of 240, a full day and
        // a half day.
        zingHrAnswers(leave(501, "E1", "Final Acceptance", "2026-12-21", "2026-12-22", 1.5));
        update();
        waitFor(() -> activitiesOf(501).size() == 2);
        assertThat(activitiesOf(501)).extracting(TaskActivityModel::getMinutes).containsExactlyInAnyOrder(480, 240);

        // The same id returns with a cancel-accepted status. The stored row takes that status, and
        // both activities are flagged deleted but kept.
        zingHrAnswers(leave(501, "E1", "Final Cancel Request Acceptance", "2026-12-21", "2026-12-22", 1.5));
        update();
        waitFor(() -> activitiesOf(501).stream().allMatch(TaskActivityModel::getDeleted));

        assertThat(activitiesOf(501)).hasSize(2).allMatch(TaskActivityModel::getDeleted);
        client.get().uri(LEAVES).exchange().expectBody()
                .jsonPath("$.payload[0].status").isEqualTo("Final Cancel Request Acceptance");
    }

    @Test
    void failedPullMailsSupport() throws Exception {
        // ZingHR answers 500 to every request, so the job fails, support gets a single failure
        // mail, and no transaction is stored.
        answer(ZINGHR, request -> new MockResponse().setResponseCode(500));
        update();

        assertThat(mailsTo("support@localhost", 1)).singleElement()
                .satisfies(mail -> assertThat(mail.getSubject()).startsWith("ZingHr Create Leave Job Failed"));
        assertThat(count("employee_leave_transaction")).isZero();
    }
}
