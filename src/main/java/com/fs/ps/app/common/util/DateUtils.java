/*
 * Conversions between the date types the application mixes (LocalDateTime in requests and
 * responses, Timestamp in stored models, Date from libraries) and the report periods.
 */
package com.fs.ps.app.common.util;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

public class DateUtils {

    public static LocalDateTime toLocalDateTime(String date, String pattern) {
        return StringUtils.isEmpty(date) ? null : LocalDateTime.parse(date, DateTimeFormatter.ofPattern(pattern));
    }

    public static LocalDateTime toLocalDateTime(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toLocalDateTime();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Timestamp toTimeStamp(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Timestamp.valueOf(localDateTime);
    }

    public static Timestamp getCurrentTimeStamp() {
        return Timestamp.valueOf(LocalDateTime.now());
    }

    public static String toString(LocalDateTime localDateTime, String pattern) {
        return localDateTime == null ? "" : localDateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String toStringDate(LocalDateTime localDateTime) {
        return toString(localDateTime, "dd-MM-yyyy");
    }

    public static String toStringDateTime(Timestamp timestamp, String pattern) {
        return toString(toLocalDateTime(timestamp), pattern);
    }

    /**
     * Whole days from now until the timestamp, or the default when there is none.
     */
    public static Long getTimeDifferenceInDays(Timestamp timestamp, Long defaultDays) {
        return timestamp == null ? defaultDays : ChronoUnit.DAYS.between(LocalDateTime.now(), timestamp.toLocalDateTime());
    }

    /**
     * The period a report covers: DAILY is yesterday (or the last working day before it when
     * skipWeekend is set), WEEKLY the previous Monday to Sunday, MONTHLY the previous month. An
     * unknown duration gives no dates.
     */
    public static StartEndDate getStartAndEndDates(String durationName, boolean skipWeekend) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        switch (durationName) {
            case "DAILY":
                start = today.minusDays(1);
                while (skipWeekend && (start.getDayOfWeek() == DayOfWeek.SATURDAY || start.getDayOfWeek() == DayOfWeek.SUNDAY)) {
                    start = start.minusDays(1);
                }
                end = start;
                break;
            case "WEEKLY":
                start = today.minusWeeks(1).with(DayOfWeek.MONDAY);
                end = start.plusDays(6);
                break;
            case "MONTHLY":
                start = today.minusMonths(1).withDayOfMonth(1);
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            default:
                return new StartEndDate();
        }
        return new StartEndDate(start.atStartOfDay(), end.atTime(LocalTime.MAX));
    }
}
