/*
 * Maps ZingHR leave transactions to stored records, records to responses, and a record to one
 * leave activity per leave day of up to a working day's hours (half days included).
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.response.employee.EmployeeLeaveResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EmployeeLeaveTransactionMapper {

    /**
     * getLeaveActivityDateHourMap writes its keys in this pattern and mapToTaskActivities parses
     * them back with it, so the two uses must stay the same.
     */
    public static final String DATE_KEY_PATTERN = "dd-MM-yyyy";
    /**
     * Hours booked for a full leave day, and the factor that turns noOfDays into hours.
     */
    public static final int WORKING_HOURS_PER_DAY = 8;

    /**
     * Stored dates are converted from Timestamp to LocalDateTime, and a null date stays null.
     */
    public static EmployeeLeaveResponse map(EmployeeLeaveTransactionModel model) {
        return EmployeeLeaveResponse.builder()
                .id(model.getId())
                .leaveTransactionId(model.getLeaveTransactionId())
                .employeeCode(model.getEmployeeCode())
                .employeeId(model.getEmployeeId())
                .userTeamId(model.getUserTeamId())
                .leaveType(model.getLeaveType())
                .status(model.getStatus())
                .fromDate(DateUtils.toLocalDateTime(model.getFromDate()))
                .toDate(DateUtils.toLocalDateTime(model.getToDate()))
                .noOfDays(model.getNoOfDays())
                .sync(model.getSync())
                .build();
    }

    /**
     * employeeModel may be null when no employee matched; employeeId and userTeamId are then null.
     * The from and to dates must be present, since atStartOfDay is called on them. sync starts
     * false.
     */
    public static EmployeeLeaveTransactionModel map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction leaveTransaction,
                                                    EmployeeModel employeeModel) {
        return EmployeeLeaveTransactionModel.builder()
                .leaveTransactionId(leaveTransaction.getLeaveTransactionId())
                .employeeCode(leaveTransaction.getEmployeeCode())
                .employeeId(Objects.nonNull(employeeModel) ? employeeModel.getId() : null)
                .userTeamId(Objects.nonNull(employeeModel) ? employeeModel.getUserTeamId() : null)
                .leaveType(leaveTransaction.getLeaveType())
                .status(leaveTransaction.getStatus())
                .fromDate(DateUtils.toTimeStamp(leaveTransaction.getFromDate().atStartOfDay()))
                .toDate(DateUtils.toTimeStamp(leaveTransaction.getToDate().atStartOfDay()))
                .noOfDays(leaveTransaction.getNoOfDays())
                .sync(false)
                .createdDate(DateUtils.getCurrentTimeStamp())
                .build();
    }

    /**
     * The earliest leave start among the records, or the given time when it is earlier.
     */
    public static LocalDateTime getLowestEmployeeLeaveTransactionDate(List<EmployeeLeaveTransactionModel> models,
                                                                      LocalDateTime localDateTime) {
        // Records without a from date are skipped. An empty list returns the given time unchanged.
        return models.stream()
                .map(model -> DateUtils.toLocalDateTime(model.getFromDate()))
                .filter(Objects::nonNull)
                .reduce(localDateTime, (lowest, date) -> date.isBefore(lowest) ? date : lowest);
    }

    /**
     * Hours of leave per day from the first to the last leave day, keyed dd-MM-yyyy; the days'
     * count is spread a working day at a time, so a half day gives half the hours.
     */
    public static Map<String, Integer> getLeaveActivityDateHourMap(EmployeeLeaveTransactionModel model) {
        // Insertion order keeps the days from first to last, so the activities come out in date
        // order.
        Map<String, Integer> dateHourMap = new LinkedHashMap<>();
        // A null day count counts as 0, which leaves the map empty. For example, 1.5 days gives
        // 12.0 hours.
        double remainingHours = (Objects.nonNull(model.getNoOfDays()) ? model.getNoOfDays() : 0) * WORKING_HOURS_PER_DAY;
        LocalDate lastDay = model.getToDate().toLocalDateTime().toLocalDate();
        // Stops at the last day or when the hours run out, whichever comes first. Weekend days in
        // the range are not skipped. Monday to Tuesday with 1.5 days gives Monday 8 and Tuesday 4.
        // Hours beyond the days in the range are dropped.
        for (LocalDate day = model.getFromDate().toLocalDateTime().toLocalDate(); !day.isAfter(lastDay) && remainingHours > 0; day = day.plusDays(1)) {
            // The cast truncates. 0.3 days is 2.4 hours, which gives 2; the remaining 0.4 then
            // casts to 0, so each later day in the range gets a 0 entry.
            int hours = (int) Math.min(WORKING_HOURS_PER_DAY, remainingHours);
            dateHourMap.put(day.format(DateTimeFormatter.ofPattern(DATE_KEY_PATTERN)), hours);
            remainingHours -= hours;
        }
        return dateHourMap;
    }

    /**
     * Builds one activity per day entry, starting at midnight of that day, with the day's hours
     * times 60 as minutes: 4 hours gives 240. Each activity carries the leave transaction id and
     * the LEAVE_HOLIDAY billable type.
     */
    public static List<TaskActivityModel> mapToTaskActivities(EmployeeLeaveTransactionModel model) {
        return getLeaveActivityDateHourMap(model).entrySet().stream()
                .<TaskActivityModel>map(dateHours -> TaskActivityModel.builder()
                        .employeeId(model.getEmployeeId())
                        .userTeamId(model.getUserTeamId())
                        .name(model.getLeaveType())
                        .actualStartTime(Timestamp.valueOf(LocalDate.parse(dateHours.getKey(),
                                DateTimeFormatter.ofPattern(DATE_KEY_PATTERN)).atStartOfDay()))
                        .minutes(dateHours.getValue() * 60)
                        .billableType(TaskActivityModel.LEAVE_HOLIDAY)
                        .leaveTransactionExtId(model.getLeaveTransactionId())
                        .createdDate(DateUtils.getCurrentTimeStamp())
                        .build())
                .toList();
    }
}
