/*
 * Runs one due schedule entry per call to process, choosing the work by its schedule type.
 * Depending on the type, it may email utilization reports, clone recurring projects, tasks or
 * activities, pull records from external integrations, or check health and alert support. The
 * entry is returned with lastRun and nextRun advanced. It is returned marked deleted when expired
 * or when the recurring item is missing, and null is returned for reminders. Most of the work
 * starts by subscribing to reactive publishers and is not awaited, so the schedule timestamps move
 * forward as soon as the work is started, not when it finishes.
 */
package com.fs.ps.app.application.scheduler;

import com.fs.ps.app.application.reports.dto.UserUtilizationDetails;
import com.fs.ps.app.application.reports.export.ExportService;
import com.fs.ps.app.application.services.impl.EmployeeIntegrationService;
import com.fs.ps.app.application.services.port.IAccountsService;
import com.fs.ps.app.application.services.port.IHealthStatusService;
import com.fs.ps.app.application.services.port.IProjectService;
import com.fs.ps.app.application.services.port.IPurchaseOrderService;
import com.fs.ps.app.application.services.port.IScheduleService;
import com.fs.ps.app.application.services.port.ITaskActivityService;
import com.fs.ps.app.application.services.port.ITaskService;
import com.fs.ps.app.application.services.response.project.HealthStatusResponse;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.mapper.Mapper;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.common.util.StartEndDate;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.ScheduleModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;
import com.fs.ps.app.notification.manager.EmailNotificationManager;

import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SchedulingService {

    /**
     * Prefix joined to the report type to pick the per-user template; a report type X gives the
     * template name defaulter-X.
     */
    public static final String DEFAULTER = "defaulter-";

    /**
     * Collaborators are set by Spring field injection, and each schedule type in process hands its
     * work to one of them.
     */
    @Autowired
    private IProjectService projectService;
    @Autowired
    private IPurchaseOrderService purchaseOrderService;
    @Autowired
    private EmployeeIntegrationService employeeIntegrationService;

    @Autowired
    private ITaskService taskService;
    @Autowired
    private EmailNotificationManager emailNotificationManager;
    @Autowired
    private ITaskActivityService taskActivityService;
    @Autowired
    private IAccountsService accountsService;
    @Autowired
    private IHealthStatusService healthStatusService;
    @Autowired
    private JsonUtils jsonUtils;
    @Autowired
    private IScheduleService scheduleService;
    @Autowired
    private ExportService exportService;


    /**
     * Runs every due entry and stores what process gives back; nothing is stored for a null.
     */
    @Scheduled(initialDelayString = "${scheduler.initial-delay-ms}", fixedDelayString = "${scheduler.delay-ms}")
    public void processDueSchedules() {
        scheduleService.findAllDue().collectList().block().stream().map(this::process).filter(Objects::nonNull)
                .forEach(model -> scheduleService.save(model).block());
    }

    /**
     * Returns the same model after mutating it, null for REMINDER; the caller uses the returned
     * flags and timestamps to decide what to persist.
     */
    public ScheduleModel process(ScheduleModel scheduleModel) {
        try {
            // An expired entry is only marked deleted; it runs no work and its lastRun and nextRun
            // are left untouched.
            if (scheduleModel.isExpired()) {
                scheduleModel.markDeleted();
                return scheduleModel;
            }
            log.warn("Scheduler Running for " + scheduleModel.getScheduleType());
            switch (scheduleModel.getScheduleType()) {
                case REPORT:
                    processReportNotification(scheduleModel);
                    break;
                case ITEM_RECURRING:
                    processItemRecurring(scheduleModel);
                    break;
                case REMINDER:
                    // Reminders leave here before the timestamp update at the end, so their
                    // lastRun and nextRun never change in this method.
                    return null;
                case SALESFORCE:
                    // The fetch window starts one hour before the previous run, so records from
                    // that overlapping hour are requested again on each run.
                    purchaseOrderService.createSalesForcePurchaseOrders(DateUtils.toLocalDateTime(scheduleModel.getLastRun()).minus(1, ChronoUnit.HOURS), scheduleModel.getUserTeamId()).subscribe();
                    break;
                case SALESFORCE_ACCOUNTS:
                    accountsService.createSalesForceAccounts(DateUtils.toLocalDateTime(scheduleModel.getLastRun()).minus(1, ChronoUnit.HOURS));
                    break;
                case ZINGHR_LEAVES:
                    // Unlike the integrations above, this window does not depend on lastRun: it
                    // always covers the three days before now.
                    employeeIntegrationService.updateLeaveTransactions(DateUtils.toLocalDateTime(DateUtils.getCurrentTimeStamp()).minus(3, ChronoUnit.DAYS));
                    break;
                case HEALTH_CHECK:
                    healthStatusService.getAndUpdateAllHostHealthStatusLive()
                            .map(healthStatusResponse -> {
                                // Support is alerted for each host whose status is anything other
                                // than UP, compared case-insensitively, unless that host is
                                // disabled.
                                if (!"UP".equalsIgnoreCase(healthStatusResponse.getStatus()) && !healthStatusResponse.isDisabled()) {
                                    emailNotificationManager.notifySupport(healthStatusResponse.getHostName(), null, healthStatusResponse.getLastSeenInMins().intValue());
                                }
                                return healthStatusResponse;
                            }).onErrorReturn(HealthStatusResponse.builder().status("ERROR").build()).subscribe();
                    break;
                case EXT_SERVICE_HEALTH_CHECK:
                    healthStatusService.getAllServiceHealthStatusLive()
                            .map(healthStatusInfos -> {
                                // The service check emits a whole list at once; unlike hosts, it
                                // has no disabled flag, so every service that is not UP triggers
                                // an alert.
                                healthStatusInfos.forEach(healthStatusInfo -> {
                                    if (!"UP".equalsIgnoreCase(healthStatusInfo.getStatus())) {
                                        emailNotificationManager.notifySupport(healthStatusInfo.getServiceName(), null, healthStatusInfo.getLastSeenInMins().intValue());
                                    }
                                });
                                return healthStatusInfos;
                            }).onErrorReturn(List.of(HealthStatusInfo.builder().status("ERROR").build())).subscribe();
                    break;
                default:
                    break;
            }
            // This runs only when the switch completes without throwing, so a failure keeps the
            // old lastRun and nextRun and the entry stays due.
            scheduleModel.setLastRun(DateUtils.getCurrentTimeStamp());
            scheduleModel.updateNextRun();
        } catch (Exception e) {
            // Only exceptions thrown while the work is being started land here; errors a publisher
            // signals after subscribe returns do not.
            log.error("Unable to process schedule item : {}", scheduleModel, e);
        }
        return scheduleModel;
    }

    private void processReportNotification(ScheduleModel scheduleModel) {
        log.warn("processReportNotification");
        // With no recurring info there is nothing to decode, so no report is sent, yet process
        // still advances the schedule.
        if (StringUtils.isNotEmpty(scheduleModel.getRecurringInfo())) {
            ScheduleModel.AutoReportInfo autoReportInfo = jsonUtils.convert(scheduleModel.getRecurringInfo(), ScheduleModel.AutoReportInfo.class);
            // The reporting period is derived from the duration type's name, optionally moved back
            // past a weekend to the previous working day.
            StartEndDate startEndDate = DateUtils.getStartAndEndDates(autoReportInfo.getReportDurationType().name(), autoReportInfo.isSkipWeekEndAndGetPreviousWorkingDay());
            // Mail goes out only when both dates resolved and the report type is known and
            // email-enabled; otherwise the run is silently skipped.
            if (Objects.nonNull(startEndDate.getEndDate()) && Objects.nonNull(startEndDate.getStartDate()) && Objects.nonNull(
                    autoReportInfo.getReportTypeEnum()) && autoReportInfo.getReportTypeEnum().isEmailEnabled()) {
                exportService.getReportData(autoReportInfo.getReportType(), startEndDate.getStartDate(), startEndDate.getEndDate(),
                        autoReportInfo.getUserTeamIds(), null).doOnSuccess(reportResponse -> {
                    if (Objects.nonNull(reportResponse.getData())) {
                        // The report data is assumed to be a list of UserUtilizationDetails; the
                        // cast is unchecked.
                        List<UserUtilizationDetails> userUtilizationDetails = (List<UserUtilizationDetails>) reportResponse.getData();
                        log.warn("processReportNotification : userUtilizationDetails : " + userUtilizationDetails.size());
                        // The summary mail to the schedule's recipients is optional; defaulter
                        // mails below are decided independently of it.
                        if (StringUtils.isNotBlank(scheduleModel.getToList())) {
                            log.warn("processReportNotification : Sending Over All Utilization");
                            EmailTemplateInfo emailTemplateInfo = EmailTemplateInfo.builder()
                                    .toList(Mapper.convertCommaStringToSet(scheduleModel.getToList()))
                                    .ccList(StringUtils.isNoneBlank(scheduleModel.getCcList()) ? Mapper.convertCommaStringToSet(scheduleModel.getCcList()) : null)
                                    .senderName(scheduleModel.getName())
                                    .subject(scheduleModel.getSubject())
                                    .templateName(autoReportInfo.getReportType()).model(Map.of("userUtilizations", userUtilizationDetails.stream().map(userUtilizationDetail ->
                                            getReportModel(userUtilizationDetail, startEndDate)
                                    ).toList(), "dateString", DateUtils.toStringDate(startEndDate.getStartDate())))
                                    .build();
                            emailNotificationManager.sendNotification(emailTemplateInfo);
                        }
                        // Each user in the report is tested separately; one defaulter mail is sent
                        // per qualifying user, with the reporting manager in cc when present.
                        if (autoReportInfo.getNotifyDefaulters()) {
                            userUtilizationDetails.forEach(userUtilization -> {
                                        // Exclusions match by exact email string, since
                                        // List.contains uses equals, so differences in case are
                                        // not ignored.
                                        List<String> excludedList = CollectionUtils.isNotEmpty(autoReportInfo.getExcludeMails()) ? autoReportInfo.getExcludeMails() : List.of();
                                        // Utilization is truncated to an int before comparison, so
                                        // 79.9 is tested as 79.
                                        if (isNotifyUserEnabled(autoReportInfo, (int) userUtilization.getUtilizationDouble(),
                                                userUtilization.getLeaveOrHolidayMins()) && !excludedList.contains(userUtilization.getEmailId())) {
                                            log.warn("Sending Defaulter Utilization : email " + userUtilization.getEmailId());
                                            EmailTemplateInfo emailTemplateInfoDefaulter = EmailTemplateInfo.builder()
                                                    .toList(Set.of(userUtilization.getEmailId()))
                                                    .ccList(StringUtils.isNoneBlank(userUtilization.getReportingManagerEmail()) ?
                                                            Set.of(userUtilization.getReportingManagerEmail()) : null)
                                                    .senderName(scheduleModel.getName())
                                                    .subject(scheduleModel.getSubject())
                                                    .templateName(DEFAULTER + autoReportInfo.getReportType())
                                                    .model(getReportModel(userUtilization, startEndDate))
                                                    .build();

                                            emailNotificationManager.sendNotification(emailTemplateInfoDefaulter);
                                        }
                                    }
                            );
                        }
                    }
                }).subscribe();
            }

        }
    }

    // A user is a defaulter when utilization is at or beyond a configured limit and no leave or holiday was taken
    private boolean isNotifyUserEnabled(ScheduleModel.AutoReportInfo autoReportInfo, int utilizationValue, int holidayOrLeaveMins) {
        // A limit set on the schedule overrides the report type's default; a negative limit turns
        // that side of the test off.
        int lowerLimit = autoReportInfo.getLowerLimit() != null ? autoReportInfo.getLowerLimit() : autoReportInfo.getReportTypeEnum().getLowerLimit();
        int upperLimit = autoReportInfo.getUpperLimit() != null ? autoReportInfo.getUpperLimit() : autoReportInfo.getReportTypeEnum().getUpperLimit();
        // Example with lower 50 and upper -1: utilization 40 with 0 leave minutes gives true;
        // utilization 60 gives false; 40 with 120 leave minutes gives false.
        return ((lowerLimit >= 0 && lowerLimit >= utilizationValue) || (upperLimit >= 0 && upperLimit <= utilizationValue)) && holidayOrLeaveMins == 0;
    }

    /**
     * Builds the per-user template model that is shared by the summary list and the individual
     * defaulter mail.
     */
    private Map<String, Object> getReportModel(UserUtilizationDetails userUtilizationDetail, StartEndDate startEndDate) {
        String dateString = DateUtils.toStringDate(startEndDate.getStartDate());
        // Map.of is immutable and takes at most ten pairs, so the ten fields are copied into a
        // HashMap to allow the eleventh entry, dateString, to be added.
        Map<String, Object> model = new HashMap<>(Map.of("employeeName",
                StringUtils.defaultIfEmpty(userUtilizationDetail.getEmployeeName()), "userGroupName", StringUtils.defaultIfEmpty(userUtilizationDetail.getUserGroupName()),
                "empId", StringUtils.defaultIfEmpty(userUtilizationDetail.getEmpId()), "reportingManager", StringUtils.defaultIfEmpty(userUtilizationDetail.getReportingManager()),
                "billableHours", StringUtils.defaultIfEmpty(userUtilizationDetail.getBillableHours()), "nonBillableHours", StringUtils.defaultIfEmpty(userUtilizationDetail.getNonBillableHours()),
                "leaveOrHolidayHours", StringUtils.defaultIfEmpty(userUtilizationDetail.getLeaveOrHolidayHours()), "noOfWorkingDays", StringUtils.defaultIfEmpty(userUtilizationDetail.getNoOfWorkingDays() + ""),
                "utilizationPercentage", StringUtils.defaultIfEmpty(userUtilizationDetail.getUtilizationPercentage()), "totalHours", StringUtils.defaultIfEmpty(userUtilizationDetail.getTotalHours())));

        model.put("dateString", dateString);
        return model;
    }

    /**
     * Decodes the recurring info and duplicates the scheduled item, then duplicates the listed
     * child items under the new copy's id.
     */
    private ScheduleModel processItemRecurring(ScheduleModel scheduleModel) {
        try {
            if (StringUtils.isNotEmpty(scheduleModel.getRecurringInfo())) {
                ScheduleModel.ItemRecurringInfo itemRecurringInfo = jsonUtils.convert(scheduleModel.getRecurringInfo(), ScheduleModel.ItemRecurringInfo.class);
                switch (itemRecurringInfo.getType()) {
                    case PROJECT:
                        // Each child id is duplicated under the newly created project's id, not
                        // under the original project.
                        projectService.duplicate(scheduleModel.getItemId()).map(projectResponse -> {
                            Optional.ofNullable(itemRecurringInfo.getChildItemsTobeRecurrent()).ifPresent(itemIds -> {
                                itemIds.forEach(itemId -> taskService.duplicate(projectResponse.getId(), itemId).subscribe());
                            });
                            return projectResponse;
                        }).block();
                        break;
                    case TASK:
                        taskService.duplicate(scheduleModel.getItemId()).map(taskResponse -> {
                            Optional.ofNullable(itemRecurringInfo.getChildItemsTobeRecurrent()).ifPresent(itemIds -> {
                                itemIds.forEach(itemId -> taskActivityService.duplicate(taskResponse.getId(), itemId).subscribe());
                            });
                            return taskResponse;
                        }).block();
                        break;
                    case TASK_ACTIVITY:
                        taskActivityService.duplicate(scheduleModel.getItemId()).block();
                }
            }
        } catch (NotFoundException e) {
            scheduleModel.markDeleted();
        }
        return scheduleModel;
    }

}
