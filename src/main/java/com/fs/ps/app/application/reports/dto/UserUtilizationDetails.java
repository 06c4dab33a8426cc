/*
 * Utilization of one employee over a report period; hours are formatted for mails.
 */
package com.fs.ps.app.application.reports.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserUtilizationDetails {

    private String employeeName;
    private String emailId;
    private String empId;
    private String userGroupName;
    private String reportingManager;
    private String reportingManagerEmail;
    /**
     * Hours are text with two decimals, for example 90 minutes gives "1.50".
     */
    private String billableHours;
    private String nonBillableHours;
    private String leaveOrHolidayHours;
    /**
     * The raw leave minutes behind leaveOrHolidayHours, left unformatted.
     */
    private int leaveOrHolidayMins;
    private int noOfWorkingDays;
    private String totalHours;
    /**
     * The unrounded percentage, which utilizationPercentage shows with two decimals.
     */
    private double utilizationDouble;
    private String utilizationPercentage;
}
