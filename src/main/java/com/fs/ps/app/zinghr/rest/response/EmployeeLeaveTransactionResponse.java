/*
 * The leave transactions ZingHR answers for a date range.
 */
package com.fs.ps.app.zinghr.rest.response;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class EmployeeLeaveTransactionResponse {

    private List<EmployeeLeaveTransaction> leaveTransactions;

    @Data
    public static class EmployeeLeaveTransaction {
        private Long leaveTransactionId;
        private String employeeCode;
        private String status;
        private String leaveType;
        private LocalDate fromDate;
        private LocalDate toDate;
        /**
         * Can be fractional: a leave of 1.5 days over two dates becomes a full day and a half day.
         */
        private Double noOfDays;
    }
}
