/*
 * Builds report data. The utilization report gives, for each active employee of the teams, the
 * billable, non-billable and leave or holiday hours of their task activities in the period, the
 * working days (Monday to Friday) in it, and billable hours as a share of the working hours.
 */
package com.fs.ps.app.application.reports.export;

import com.fs.ps.app.application.reports.dto.ReportResponse;
import com.fs.ps.app.application.reports.dto.UserUtilizationDetails;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.ScheduleModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.domain.repository.TaskActivityRepository;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class ExportService {

    /**
     * One working day is 8 × 60 = 480 minutes and is the unit of the utilization denominator.
     */
    public static final int WORKING_MINS_PER_DAY = 8 * 60;

    @Autowired
    private EmployeeRepository employeeRepository;
    @Autowired
    private TaskActivityRepository taskActivityRepository;

    /**
     * Only the utilization report has data; employeeIds, when given, narrows it to those employees.
     */
    public Mono<ReportResponse> getReportData(String reportType, LocalDateTime startDate, LocalDateTime endDate,
                                              List<Long> userTeamIds, List<Long> employeeIds) {
        // The comparison ignores case, so "utilization" also selects the report.
        if (!ScheduleModel.ReportType.UTILIZATION.name().equalsIgnoreCase(reportType)) {
            return Mono.just(new ReportResponse(reportType, null));
        }
        // Counts weekdays from startDate's date through endDate's date inclusive, because
        // datesUntil excludes its end; times of day are ignored. For example, Friday through the
        // next Monday gives 2. If endDate's date is earlier than startDate's, datesUntil throws
        // IllegalArgumentException.
        int workingDays = (int) startDate.toLocalDate().datesUntil(endDate.toLocalDate().plusDays(1))
                .filter(day -> day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY).count();
        // Every employee is loaded into a map by id, so a reporting manager can be found even when
        // that manager is outside the selected teams or inactive.
        return employeeRepository.findAll().collectMap(EmployeeModel::getId, Function.identity())
                .flatMap(allEmployees -> {
                    // Keeps employees whose active flag is exactly TRUE and whose deleted flag is
                    // not TRUE, so null counts as not deleted. Each must be in one of the given
                    // teams, and also in employeeIds when that list is given. userTeamIds must not
                    // be null, because contains is called on it.
                    List<EmployeeModel> employees = allEmployees.values().stream()
                            .filter(employee -> Boolean.TRUE.equals(employee.getActive()) && !Boolean.TRUE.equals(employee.getDeleted())
                                    && userTeamIds.contains(employee.getUserTeamId())
                                    && (employeeIds == null || employeeIds.contains(employee.getId())))
                            .toList();
                    // One query fetches the non-deleted activities of all selected employees, with
                    // the period bounds used at their given times, unlike the date-only
                    // working-day count.
                    return taskActivityRepository.findAllByEmployeeIdInAndActualStartTimeBetweenAndDeletedFalse(
                                    employees.stream().map(EmployeeModel::getId).toList(),
                                    DateUtils.toTimeStamp(startDate), DateUtils.toTimeStamp(endDate))
                            .collectList()
                            .map(activities -> {
                                // Employees with no activities get an empty list below, so their
                                // hours are zero.
                                Map<Long, List<TaskActivityModel>> activitiesByEmployee = activities.stream()
                                        .collect(Collectors.groupingBy(TaskActivityModel::getEmployeeId));
                                // Row order follows the employee map's iteration order, which is
                                // not sorted.
                                return new ReportResponse(reportType, employees.stream()
                                        .map(employee -> getUtilization(employee, allEmployees.get(employee.getReportingManagerId()),
                                                activitiesByEmployee.getOrDefault(employee.getId(), List.of()), workingDays))
                                        .toList());
                            });
                });
    }

    /**
     * manager is null when the reporting manager id is absent or matches no employee, and then
     * both manager fields stay null.
     */
    private UserUtilizationDetails getUtilization(EmployeeModel employee, EmployeeModel manager,
                                                  List<TaskActivityModel> activities, int workingDays) {
        int billableMins = sumMinutes(activities, TaskActivityModel.BILLABLE);
        int leaveMins = sumMinutes(activities, TaskActivityModel.LEAVE_HOLIDAY);
        // The total includes activities of every billable type, and a null minutes value counts as
        // 0.
        int totalMins = activities.stream().mapToInt(activity -> Objects.requireNonNullElse(activity.getMinutes(), 0)).sum();
        // Billable minutes as a percentage of working minutes. For example, 1200 billable minutes
        // over 5 working days gives 1200 × 100 / (5 × 480) = 50.0. Zero working days gives 0
        // rather than the Infinity or NaN that the double division would produce.
        double utilization = workingDays == 0 ? 0 : billableMins * 100.0 / (workingDays * WORKING_MINS_PER_DAY);
        // Non-billable hours are what remains of the total after billable and leave minutes. For
        // example, 600 total, 300 billable and 120 leave give 180 minutes, shown as "3.00".
        return UserUtilizationDetails.builder()
                .employeeName(employee.getName())
                .emailId(employee.getEmail())
                .empId(employee.getEmpCode())
                .userGroupName(String.valueOf(employee.getUserTeamId()))
                .reportingManager(Objects.nonNull(manager) ? manager.getName() : null)
                .reportingManagerEmail(Objects.nonNull(manager) ? manager.getEmail() : null)
                .billableHours(toHours(billableMins))
                .nonBillableHours(toHours(totalMins - billableMins - leaveMins))
                .leaveOrHolidayHours(toHours(leaveMins))
                .leaveOrHolidayMins(leaveMins)
                .noOfWorkingDays(workingDays)
                .totalHours(toHours(totalMins))
                .utilizationDouble(utilization)
                .utilizationPercentage(String.format("%.2f", utilization))
                .build();
    }

    /**
     * Sums the minutes of activities whose billable type equals the given one exactly, with case
     * counted; activities with a null type are skipped.
     */
    private int sumMinutes(List<TaskActivityModel> activities, String billableType) {
        return activities.stream().filter(activity -> billableType.equals(activity.getBillableType()))
                .mapToInt(activity -> Objects.requireNonNullElse(activity.getMinutes(), 0)).sum();
    }

    private String toHours(int minutes) {
        // Divides by 60 and keeps two decimals, so 95 minutes gives "1.58". String.format uses the
        // default locale, so the decimal separator can vary.
        return String.format("%.2f", minutes / 60.0);
    }
}
