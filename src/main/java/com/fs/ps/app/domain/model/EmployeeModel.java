/*
 * An employee row; token is not stored and is filled only by an auth refresh.
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Table;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("employee")
public class EmployeeModel extends BaseRepositoryModel {

    private String name;
    private String email;
    private String empCode;
    private Long userTeamId;
    private Long reportingManagerId;
    /**
     * A Boolean wrapper, so a row may hold null here as well as true or false.
     */
    private Boolean extLeaveSyncEnabled;
    /**
     * A plain string, taking the same value that EmployeeRequest and EmployeeRolesRequest carry as
     * role.
     */
    private String role;
    private Boolean active;
    private Boolean locked;
    /**
     * Stored as a Timestamp, while updateExitDate takes a LocalDateTime.
     */
    private Timestamp exitDate;
    /**
     * Transient, so it is not mapped to a column: saves ignore it and loaded rows leave it null.
     */
    @Transient
    private String token;
}
