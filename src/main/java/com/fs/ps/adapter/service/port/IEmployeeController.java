/*
 * Declares the employee operations that EmployeeController implements, each returning a Mono of
 * ResponseEntity<ServiceResponse>. Most methods carry no web annotations, so their routing and
 * binding come from the implementing class. attendance is overloaded: one form takes a list of
 * team ids and the other a single employee id, both with the same start and end date-time range.
 */
package com.fs.ps.adapter.service.port;

import com.fs.ps.app.application.services.request.employee.EmployeeRequest;
import com.fs.ps.app.application.services.request.employee.EmployeeRolesRequest;
import com.fs.ps.app.application.services.response.user.ServiceResponse;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;

import reactor.core.publisher.Mono;

public interface IEmployeeController {
    Mono<ResponseEntity<ServiceResponse>> create(EmployeeRequest employeeRequest);

    Mono<ResponseEntity<ServiceResponse>> update(EmployeeRequest employeeRequest);

    Mono<ResponseEntity<ServiceResponse>> delete(Long employeeId,  Boolean isDelete);

    Mono<ResponseEntity<ServiceResponse>> remove(Long employeeId);

    Mono<ResponseEntity<ServiceResponse>> list(List<Long> userTeamIds);

    Mono<ResponseEntity<ServiceResponse>> allActive(Boolean isActive);

    Mono<ResponseEntity<ServiceResponse>> info(Long employeeId);

    Mono<ResponseEntity<ServiceResponse>> attendance(List<Long> userTeamIds, LocalDateTime startDate, LocalDateTime endDate);

    /**
     * One of two methods with a mapping annotation at this level; its path matches the
     * implementation's GET route.
     */
    @GetMapping("/integration/leaves")
    Mono<ResponseEntity<ServiceResponse>> getLeaveTransactions();

    /**
     * startDate is bound as a required ISO date-time query value here as well as in the
     * implementation.
     */
    @PutMapping("/integration/update")
    Mono<ResponseEntity<ServiceResponse>> updateLeaveTransactions(@DateTimeFormat(iso =
            DateTimeFormat.ISO.DATE_TIME)
    @NotNull @RequestParam LocalDateTime startDate);

    Mono<ResponseEntity<ServiceResponse>> attendance(Long employeeId, LocalDateTime startDate, LocalDateTime endDate);

    Mono<ResponseEntity<ServiceResponse>> activate(Long employeeId, Boolean isActive);

    Mono<ResponseEntity<ServiceResponse>> updateExitDate(Long employeeId, String exitDate);

    Mono<ResponseEntity<ServiceResponse>> unlock(Long employeeId, Boolean isUnlock);

    Mono<ResponseEntity<ServiceResponse>> updateEmployeesRole(EmployeeRolesRequest employeeRolesRequest);
    Mono<ResponseEntity<ServiceResponse>> markAttendance(Long employeeId, LocalDateTime date);

    Mono<ResponseEntity<ServiceResponse>> deleteAttendance(Long id);

    Mono<ResponseEntity<ServiceResponse>> authRefresh(Long userId);
}
