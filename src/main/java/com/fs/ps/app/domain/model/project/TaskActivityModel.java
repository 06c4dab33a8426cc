/*
 * Time an employee spent on a task, or a leave or holiday (billableType LEAVE_HOLIDAY) with the
 * ZingHR leave transaction it came from.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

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
@Table("task_activity")
public class TaskActivityModel extends BaseRepositoryModel {

    public static final String BILLABLE = "BILLABLE";
    public static final String LEAVE_HOLIDAY = "LEAVE_HOLIDAY";

    private Long taskId;
    private Long employeeId;
    private Long userTeamId;
    private String name;
    private Timestamp actualStartTime;
    private Integer minutes;
    private String billableType;
    private Long leaveTransactionExtId;
}
