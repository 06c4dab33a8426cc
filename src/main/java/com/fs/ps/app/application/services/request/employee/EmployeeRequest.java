/*
 * Body of an employee create or update; an update names the employee by id.
 */
package com.fs.ps.app.application.services.request.employee;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class EmployeeRequest {

    private Long id;
    @NotBlank
    private String name;
    @NotBlank
    @Email
    private String email;
    private String empCode;
    @NotNull
    private Long userTeamId;
    private Long reportingManagerId;
    private Boolean extLeaveSyncEnabled;
    private String role;
}
