/*
 * Integration tests for SchedulingService.processDueSchedules across several schedule types. The
 * types covered are utilization report mails with defaulter notices, recurring duplication of
 * projects, tasks and activities, host and external-service health checks, and expired or reminder
 * entries. Each test stores due ScheduleModel rows through store, plus whatever data the type
 * reads. It then runs one processing pass and checks mails received, rows written and the stored
 * schedule afterwards.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.application.scheduler.SchedulingService;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.HostHealthStatusModel;
import com.fs.ps.app.domain.model.ScheduleModel;
import com.fs.ps.app.domain.model.ScheduleModel.ScheduleType;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.domain.repository.HostHealthStatusRepository;
import com.fs.ps.app.domain.repository.ProjectRepository;
import com.fs.ps.app.domain.repository.ScheduleRepository;
import com.fs.ps.app.domain.repository.TaskActivityRepository;
import com.fs.ps.app.domain.repository.TaskRepository;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import javax.mail.internet.MimeMessage;

import okhttp3.mockwebserver.MockResponse;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SchedulerTest extends IntegrationTestBase {

    /**
     * A fixed past lastRun lets tests tell whether a run moved it forward or left it alone.
     */
    private static final Timestamp LAST_RUN = Timestamp.valueOf(LocalDateTime.of(2026, 12, 1, 8, 0));

    @Autowired
    private SchedulingService schedulingService;
    @Autowired
    private ScheduleRepository scheduleRepository;
    @Autowired
    private EmployeeRepository employeeRepository;
    @Autowired
    private TaskActivityRepository taskActivityRepository;
    @Autowired
    private ProjectRepository projectRepository;
    @Autowired
    private TaskRepository taskRepository;
    @Autowired
    private HostHealthStatusRepository hostHealthStatusRepository;

    /**
     * Every entry stored here is due, because nextRun is a minute ago, and repeats every 60
     * minutes. Callers supply only the type-specific fields.
     */
    private ScheduleModel store(ScheduleModel.ScheduleModelBuilder<?, ?> entry) {
        return scheduleRepository.save(entry.lastRun(LAST_RUN).frequencyInMins(60)
                .nextRun(Timestamp.valueOf(LocalDateTime.now().minusMinutes(1))).build()).block();
    }

    /**
     * Creates an active employee in team 1 with one billable and one leave/holiday activity, both
     * on the start of the current daily report period plus 9 hours, so they fall inside the DAILY
     * report range.
     */
    private long employee(String name, Long managerId, int billableMins, int leaveMins) {
        long id = employeeRepository.save(EmployeeModel.builder().name(name).email(name + "@example.com").empCode(name)
                .userTeamId(1L).reportingManagerId(managerId).active(true).build()).block().getId();
        Timestamp day = Timestamp.valueOf(DateUtils.getStartAndEndDates("DAILY", true).getStartDate().plusHours(9));
        taskActivityRepository.save(TaskActivityModel.builder().employeeId(id).actualStartTime(day).minutes(billableMins)
                .billableType(TaskActivityModel.BILLABLE).build()).block();
        taskActivityRepository.save(TaskActivityModel.builder().employeeId(id).actualStartTime(day).minutes(leaveMins)
                .billableType(TaskActivityModel.LEAVE_HOLIDAY).build()).block();
        return id;
    }

    /**
     * getSubject throws a checked exception, which a lambda in a stream cannot throw, so it is
     * wrapped unchecked.
     */
    private static List<String> subjects(List<MimeMessage> mails) {
        return mails.stream().map(mail -> {
            try {
                return mail.getSubject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).toList();
    }

    @Test
    void reportMailsSummaryAndDefaultersOutsideTheLimitsAndMovesTheRun() throws Exception {
        // The lead is in team 2, so it is outside the report's userTeamIds [1] and only appears as
        // ann's reporting manager.
        long lead = employeeRepository.save(EmployeeModel.builder().name("lead").email("lead@example.com").userTeamId(2L)
                .active(true).build()).block().getId();
        // With 480 minutes as a full day, ann's 120 billable minutes give 25.00 and cid's 480 give
        // 100.00. dee is on leave all day, and bob has nothing but is listed in excludeMails.
        employee("ann", lead, 120, 0);
        employee("bob", null, 0, 0);
        employee("cid", null, 480, 0);
        employee("dee", null, 0, 480);
        long id = store(ScheduleModel.builder().scheduleType(ScheduleType.REPORT).name("PS").subject("Daily utilization")
                .toList("ops@example.com").recurringInfo("{\"reportDurationType\":\"DAILY\",\"skipWeekEndAndGetPreviousWorkingDay\":true,"
                        + "\"reportType\":\"utilization\",\"userTeamIds\":[1],\"notifyDefaulters\":true,\"excludeMails\":[\"bob@example.com\"]}")).getId();

        schedulingService.processDueSchedules();

        // The number passed to mailsTo matches the total messages expected in this test.
        MimeMessage summary = mailsTo("ops@example.com", 3).get(0);
        assertThat(summary.getSubject()).isEqualTo("Daily utilization");
        assertThat(summary.getContent().toString()).contains("ann", "25.00", "cid", "100.00", "dee");
        MimeMessage defaulter = mailsTo("ann@example.com", 3).get(0);
        // ann is the only defaulter notice, and it copies her reporting manager.
        assertThat(defaulter.getHeader("Cc")).containsExactly("lead@example.com");
        assertThat(defaulter.getContent().toString()).contains("Dear ann", "25.00");
        // Three messages in all, and none reach bob, cid or dee.
        assertThat(MAIL.getReceivedMessages()).hasSize(3);
        for (String none : List.of("bob@example.com", "cid@example.com", "dee@example.com")) {
            assertThat(mailsTo(none, 3)).isEmpty();
        }
        ScheduleModel stored = scheduleRepository.findById(id).block();
        assertThat(stored.getLastRun()).isAfter(LAST_RUN);
        // 3,600,000 ms is the 60-minute frequency, so the next run is computed from the new
        // lastRun.
        assertThat(stored.getNextRun().getTime() - stored.getLastRun().getTime()).isEqualTo(3_600_000L);
    }

    @Test
    void recurringItemsAreDuplicatedWithTheirChildrenAndMissingOnesEndTheEntry() throws Exception {
        // One project holds one task, which holds one activity, and each gets its own recurring
        // entry below.
        long project = projectRepository.save(BaseProjectModel.builder().name("Apollo").build()).block().getId();
        long task = taskRepository.save(TaskModel.builder().projectId(project).name("Design").build()).block().getId();
        long activity = taskActivityRepository.save(TaskActivityModel.builder().taskId(task).name("Review").build()).block().getId();
        store(ScheduleModel.builder().scheduleType(ScheduleType.ITEM_RECURRING).itemId(project)
                .recurringInfo("{\"type\":\"PROJECT\",\"childItemsTobeRecurrent\":[" + task + "]}"));
        store(ScheduleModel.builder().scheduleType(ScheduleType.ITEM_RECURRING).itemId(task)
                .recurringInfo("{\"type\":\"TASK\",\"childItemsTobeRecurrent\":[" + activity + "]}"));
        store(ScheduleModel.builder().scheduleType(ScheduleType.ITEM_RECURRING).itemId(activity)
                .recurringInfo("{\"type\":\"TASK_ACTIVITY\"}"));
        // Item 999 does not exist, which should end this entry by marking it deleted.
        long missing = store(ScheduleModel.builder().scheduleType(ScheduleType.ITEM_RECURRING).itemId(999L)
                .recurringInfo("{\"type\":\"TASK\"}")).getId();

        schedulingService.processDueSchedules();
        // Copies come from three entries: the project entry copies the project and its task, the
        // task entry copies the task and its activity, and the activity entry copies the activity.
        // That gives 3 tasks and 3 activities.
        waitFor(() -> count("task") == 3 && count("task_activity") == 3);

        assertThat(projectRepository.findAll().collectList().block()).extracting(BaseProjectModel::getName)
                .containsExactly("Apollo", "Apollo");
        long copy = projectRepository.findAll().filter(model -> model.getId() != project).blockFirst().getId();
        // The task copy made by the task entry stays in the original project, while the one made
        // with the project copy points to the copy.
        assertThat(taskRepository.findAll().collectList().block()).extracting(TaskModel::getProjectId)
                .containsExactlyInAnyOrder(project, project, copy);
        // Only three activities means the task copied with the project brought no activity along.
        assertThat(taskActivityRepository.findAll().collectList().block()).hasSize(3)
                .extracting(TaskActivityModel::getName).containsOnly("Review");
        assertThat(scheduleRepository.findById(missing).block().getDeleted()).isTrue();
    }

    @Test
    void healthChecksAlertSupportForEachEnabledHostOrServiceNotUp() throws Exception {
        // The Salesforce mock answers any path, so the "web" host pointing at it is reachable and
        // the Salesforce service gets its token. ZingHR always answers 500.
        answer(SALESFORCE, request -> json("{\"access_token\":\"token-1\"}"));
        answer(ZINGHR, request -> new MockResponse().setResponseCode(500));
        String up = "http://localhost:" + SALESFORCE.getPort() + "/";
        hostHealthStatusRepository.save(HostHealthStatusModel.builder().hostName("web").url(up).build()).block();
        // Port 1 serves as an unreachable host for "db". "old" is disabled, so it must produce
        // neither a check nor a mail.
        hostHealthStatusRepository.save(HostHealthStatusModel.builder().hostName("db").url("http://localhost:1/").build()).block();
        hostHealthStatusRepository.save(HostHealthStatusModel.builder().hostName("old").url("http://localhost:1/").disabled(true).build()).block();
        store(ScheduleModel.builder().scheduleType(ScheduleType.HEALTH_CHECK));
        store(ScheduleModel.builder().scheduleType(ScheduleType.EXT_SERVICE_HEALTH_CHECK));

        schedulingService.processDueSchedules();

        // One mail each goes to support for the down host and the failing service, with the host
        // name as subject.
        assertThat(subjects(mailsTo("support@localhost", 2))).containsExactlyInAnyOrder("db", "ZingHR Service");
        // Five rows: the three seeded hosts plus one row each for the Salesforce and ZingHR
        // service checks.
        waitFor(() -> count("host_health_status") == 5);
        assertThat(hostHealthStatusRepository.findByHostName("web").block().getLastSeenTime()).isNotNull();
        assertThat(hostHealthStatusRepository.findByHostName("db").block().getStatus()).isEqualTo("DOWN");
        assertThat(hostHealthStatusRepository.findByHostName("Sales Force Service").block().getStatus()).isEqualTo("UP");
        assertThat(hostHealthStatusRepository.findByHostName("ZingHR Service").block().getStatus()).isEqualTo("FAILED");
    }

    @Test
    void expiredEntryIsOnlyMarkedDeletedAndReminderIsLeftAsItIs() {
        // The expiry a day ago should make processing only mark this entry deleted.
        long expired = store(ScheduleModel.builder().scheduleType(ScheduleType.REPORT)
                .expiryDate(Timestamp.valueOf(LocalDateTime.now().minusDays(1)))).getId();
        long reminderId = store(ScheduleModel.builder().scheduleType(ScheduleType.REMINDER)).getId();
        // A snapshot taken before processing, so the reminder row can be compared field by field
        // afterwards.
        ScheduleModel reminder = scheduleRepository.findById(reminderId).block();

        schedulingService.processDueSchedules();

        ScheduleModel stored = scheduleRepository.findById(expired).block();
        assertThat(stored.getDeleted()).isTrue();
        // lastRun is still LAST_RUN, so the expired report was never run.
        assertThat(stored.getLastRun()).isEqualTo(LAST_RUN);
        assertThat(scheduleRepository.findById(reminderId).block()).isEqualTo(reminder);
        assertThat(MAIL.getReceivedMessages()).isEmpty();
    }
}
