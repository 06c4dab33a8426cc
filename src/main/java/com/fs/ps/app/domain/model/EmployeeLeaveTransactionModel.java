/*
 * A leave transaction pulled from ZingHR, with the employee it was matched to and whether its
 * leave activities are in sync.
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("employee_leave_transaction")
public class EmployeeLeaveTransactionModel extends BaseRepositoryModel {

    private Long leaveTransactionId;
    private String employeeCode;
    private Long employeeId;
    private Long userTeamId;
    private String leaveType;
    private String status;
    private Timestamp fromDate;
    private Timestamp toDate;
    private Double noOfDays;
    private Boolean sync;

    /**
     * "Cancelled" and "Final Cancel Request Acceptance" both cancel the leave.
     */
    public boolean isCancelled() {
        return status != null && status.toLowerCase().contains("cancel");
    }
}
