/*
 * Employee and attendance operations behind the employee API.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.application.services.request.employee.EmployeeRequest;
import com.fs.ps.app.application.services.request.employee.EmployeeRolesRequest;
import com.fs.ps.app.domain.model.AttendanceModel;
import com.fs.ps.app.domain.model.EmployeeModel;

import java.time.LocalDateTime;
import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface IEmployeeService {

    Mono<EmployeeModel> create(EmployeeRequest employeeRequest);

    Mono<EmployeeModel> update(EmployeeRequest employeeRequest);

    /**
     * Takes a user id where the other methods take employee ids; per EmployeeModel, its token is
     * filled only by this refresh.
     */
    Mono<EmployeeModel> authRefresh(Long userId);

    Mono<EmployeeModel> info(Long employeeId);

    /**
     * delete returns the employee and takes a flag, while remove returns only a Boolean.
     */
    Mono<EmployeeModel> delete(Long employeeId, Boolean isDelete);

    Mono<Boolean> remove(Long employeeId);

    Mono<EmployeeModel> active(Long employeeId, Boolean isActive);

    Mono<EmployeeModel> updateExitDate(Long employeeId, LocalDateTime exitDate);

    Mono<EmployeeModel> unlock(Long employeeId, Boolean isUnlock);

    /**
     * An AttendanceModel holds a single attendanceDate per record.
     */
    Mono<AttendanceModel> markAttendance(Long employeeId, LocalDateTime date);

    Mono<Boolean> deleteAttendance(Long id);

    /**
     * Selects by a list of team ids, while listAll selects by the active flag.
     */
    Flux<EmployeeModel> list(List<Long> userTeamIds);

    Flux<EmployeeModel> listAll(Boolean isActive);

    /**
     * The request carries one role and the ids it applies to.
     */
    Flux<EmployeeModel> updateEmployeesRole(EmployeeRolesRequest employeeRolesRequest);

    /**
     * This overload takes team ids; the next one takes a single employee id. Both take a start and
     * an end date.
     */
    Flux<AttendanceModel> attendance(List<Long> userTeamIds, LocalDateTime startDate, LocalDateTime endDate);

    Flux<AttendanceModel> attendance(Long employeeId, LocalDateTime startDate, LocalDateTime endDate);
}
