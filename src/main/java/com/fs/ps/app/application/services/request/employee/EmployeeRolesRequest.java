/*
 * Gives one role to the employees it names.
 */
package com.fs.ps.app.application.services.request.employee;

import java.util.List;

import lombok.Data;

@Data
public class EmployeeRolesRequest {

    private String role;
    private List<Long> employeeIds;
}
