/*
 * A stored leave transaction as the API answers it.
 */
package com.fs.ps.app.application.services.response.employee;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EmployeeLeaveResponse {

    private Long id;
    private Long leaveTransactionId;
    private String employeeCode;
    private Long employeeId;
    private Long userTeamId;
    private String leaveType;
    private String status;
    /**
     * Midnight of the leave day, converted from the stored Timestamp by
     * EmployeeLeaveTransactionMapper.map; null when nothing is stored.
     */
    private LocalDateTime fromDate;
    private LocalDateTime toDate;
    /**
     * May be fractional: 0.5 is a half day.
     */
    private Double noOfDays;
    private Boolean sync;
}
