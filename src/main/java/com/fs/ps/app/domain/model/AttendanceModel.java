/*
 * One day of attendance marked for an employee.
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Because callSuper is set, equality also compares the BaseRepositoryModel id, audit and deleted
 * fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("attendance")
public class AttendanceModel extends BaseRepositoryModel {

    private Long employeeId;
    private Long userTeamId;
    /**
     * A single Timestamp, so each day of attendance is its own record.
     */
    private Timestamp attendanceDate;
}
