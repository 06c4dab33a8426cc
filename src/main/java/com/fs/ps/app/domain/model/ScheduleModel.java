/*
 * A schedule entry: what to run (scheduleType), when it ran and runs next, and its recurring
 * info as JSON (an AutoReportInfo for reports, an ItemRecurringInfo for recurring items).
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("schedule")
public class ScheduleModel extends BaseRepositoryModel {

    private String name;
    private ScheduleType scheduleType;
    private String subject;
    private String toList;
    private String ccList;
    private Long userTeamId;
    private String recurringInfo;
    private Long itemId;
    private Timestamp lastRun;
    private Timestamp nextRun;
    private Integer frequencyInMins;
    private Timestamp expiryDate;

    /**
     * A null expiryDate means the entry never expires. before() is strict, so an entry whose
     * expiry equals the current instant still counts as live.
     */
    public boolean isExpired() {
        return expiryDate != null && expiryDate.before(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Sets the inherited deleted flag and removes nothing. Once the entry is saved,
     * ScheduleRepository's due-entry finder skips it, because that finder requires deleted false.
     */
    public void markDeleted() {
        setDeleted(true);
    }

    /**
     * Moves nextRun to lastRun plus frequencyInMins minutes, for example lastRun 10:00 with 90
     * gives 90 × 60_000 = 5,400,000 ms, so nextRun is 11:30. The long literal keeps the product
     * out of int range. Both lastRun and frequencyInMins must be set, or unboxing and getTime
     * throw NullPointerException.
     */
    public void updateNextRun() {
        nextRun = new Timestamp(lastRun.getTime() + frequencyInMins * 60_000L);
    }

    public enum ScheduleType {
        REPORT, ITEM_RECURRING, REMINDER, SALESFORCE, SALESFORCE_ACCOUNTS, ZINGHR_LEAVES, HEALTH_CHECK,
        EXT_SERVICE_HEALTH_CHECK
    }

    public enum ReportDurationType {
        DAILY, WEEKLY, MONTHLY
    }

    /**
     * Report types that can be mailed, with the utilization limits used when an entry sets none.
     */
    @Getter
    @AllArgsConstructor
    public enum ReportType {
        UTILIZATION(true, 50, -1);

        private final boolean emailEnabled;
        private final int lowerLimit;
        private final int upperLimit;
    }

    @Data
    @NoArgsConstructor
    public static class AutoReportInfo {
        private ReportDurationType reportDurationType;
        private boolean skipWeekEndAndGetPreviousWorkingDay;
        private String reportType;
        private List<Long> userTeamIds;
        private Boolean notifyDefaulters;
        private List<String> excludeMails;
        private Integer lowerLimit;
        private Integer upperLimit;

        /**
         * Matches reportType by name, ignoring case, so "utilization" gives UTILIZATION. A null or
         * unknown text gives null rather than an exception.
         */
        public ReportType getReportTypeEnum() {
            return Arrays.stream(ReportType.values()).filter(type -> type.name().equalsIgnoreCase(reportType))
                    .findFirst().orElse(null);
        }
    }

    @Data
    @NoArgsConstructor
    public static class ItemRecurringInfo {
        private ItemType type;
        private List<Long> childItemsTobeRecurrent;
    }

    public enum ItemType {
        PROJECT, TASK, TASK_ACTIVITY
    }
}
