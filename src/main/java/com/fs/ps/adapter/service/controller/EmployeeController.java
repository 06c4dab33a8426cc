/*
 * Exposes employee operations over HTTP under /api/v1/employees in reactive WebFlux style. Each
 * handler passes its path, query or body input to IEmployeeService, or to
 * EmployeeIntegrationService for the leave-integration routes. It wraps what the service emits as
 * the payload of a ServiceResponse inside a 200 ResponseEntity, and sends any error signal to the
 * shared ExceptionHandler, whose Mono becomes the reply instead. Multi-item results are gathered
 * with collectList so the payload is one list. The controller keeps no state of its own beyond the
 * three injected collaborators.
 */
package com.fs.ps.adapter.service.controller;

import com.fs.ps.adapter.service.exception.handler.ExceptionHandler;
import com.fs.ps.adapter.service.port.IEmployeeController;
import com.fs.ps.app.application.services.impl.EmployeeIntegrationService;
import com.fs.ps.app.application.services.port.IEmployeeService;
import com.fs.ps.app.application.services.request.employee.EmployeeRequest;
import com.fs.ps.app.application.services.request.employee.EmployeeRolesRequest;
import com.fs.ps.app.application.services.response.user.ServiceResponse;
import com.fs.ps.app.common.util.DateUtils;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * Several routes share a prefix, and Spring prefers the pattern with more literal segments. So GET
 * /api/v1/employees/attendance reaches the team attendance handler rather than info with
 * employeeId bound to that text, and PUT .../5/exit reaches updateExitDate rather than activate.
 */
@RestController
@RequestMapping("/api/v1/employees")
class EmployeeController implements IEmployeeController {

    /**
     * Application service behind every route except the two integration routes and getImage.
     */
    @Autowired
    private IEmployeeService employeeService;

    /**
     * Concrete service used only by getLeaveTransactions and updateLeaveTransactions.
     */
    @Autowired
    private EmployeeIntegrationService employeeIntegrationService;

    /**
     * Turns an error from a service pipeline into the reply; its result must be a Mono of
     * ResponseEntity<ServiceResponse> for the onErrorResume calls below to type-check.
     */
    @Autowired
    private ExceptionHandler exceptionHandler;

    @Override
    @PostMapping
    public Mono<ResponseEntity<ServiceResponse>> create(@Valid @NotNull @RequestBody EmployeeRequest employeeRequest) {
        return employeeService.create(employeeRequest)
                .flatMap(employeeResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Delegates userId to employeeService.authRefresh and returns its single result as the
     * payload, with errors routed to the shared handler.
     */
    @Override
    @GetMapping("/authrefresh/{userId}")
    public Mono<ResponseEntity<ServiceResponse>> authRefresh(@NotNull @PathVariable("userId") Long userId) {
        return employeeService.authRefresh(userId)
                .flatMap(employeeResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Same body type and validation as create, but on PUT to the collection path. No id comes from
     * the path, so the target record can only be identified from what the body carries.
     */
    @Override
    @PutMapping
    public Mono<ResponseEntity<ServiceResponse>> update(@Valid @NotNull @RequestBody EmployeeRequest employeeRequest) {
        return employeeService.update(employeeRequest)
                .flatMap(employeeResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * userTeamIds binds from repeated or comma-separated query values, so ?userTeamIds=1,2 and
     * ?userTeamIds=1&userTeamIds=2 both give [1, 2]. collectList waits for the whole Flux and
     * emits one list; an empty Flux gives an empty-list payload rather than an empty reply.
     */
    @Override
    @GetMapping
    public Mono<ResponseEntity<ServiceResponse>> list(@NotNull @RequestParam("userTeamIds") List<Long> userTeamIds) {
        return employeeService.list(userTeamIds).collectList()
                .map(employees -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employees).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * isActive is converted from the path segment, so /all/true and /all/false choose the flag
     * passed to listAll. A segment that is not a boolean fails conversion before this method runs.
     */
    @Override
    @GetMapping("/all/{isActive}")
    public Mono<ResponseEntity<ServiceResponse>> allActive(@NotNull @PathVariable("isActive") Boolean isActive) {
        return employeeService.listAll(isActive).collectList()
                .map(employees -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employees).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * employeeId must convert to Long; a non-numeric segment fails binding before the service is
     * reached.
     */
    @Override
    @GetMapping("/{employeeId}")
    public Mono<ResponseEntity<ServiceResponse>> info(@NotNull @PathVariable("employeeId") Long employeeId) {
        return employeeService.info(employeeId)
                .flatMap(employee -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employee).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }


    /**
     * The second path variable separates this route from remove, which takes only the id. map is
     * used instead of flatMap because the wrapping is synchronous; the reply is the same either
     * way.
     */
    @Override
    @DeleteMapping("/{employeeId}/{isDelete}")
    public Mono<ResponseEntity<ServiceResponse>> delete(@NotNull @PathVariable("employeeId") Long employeeId, @PathVariable("isDelete") Boolean isDelete) {
        return employeeService.delete(employeeId, isDelete)
                .map(employeeActiveResponse -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeActiveResponse).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }


    /**
     * DELETE with only the id; whatever employeeService.remove emits becomes the payload.
     */
    @Override
    @DeleteMapping("/{employeeId}")
    public Mono<ResponseEntity<ServiceResponse>> remove(@NotNull @PathVariable("employeeId") Long employeeId) {
        return employeeService.remove(employeeId)
                .map(employeeDeleteResponse -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeDeleteResponse).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Shares its pattern shape with updateExitDate; because the literal exit segment wins there,
     * any other second segment is read as a Boolean here.
     */
    @Override
    @PutMapping("/{employeeId}/{isActive}")
    public Mono<ResponseEntity<ServiceResponse>> activate(@NotNull @PathVariable("employeeId") Long employeeId, @PathVariable("isActive") Boolean isActive) {
        return employeeService.active(employeeId, isActive)
                .flatMap(employeeActiveResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeActiveResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * exitDate is optional, so DateUtils.toLocalDateTime can receive null. The pattern expects
     * year-month-day, a literal T, then hours, minutes, seconds and three millisecond digits,
     * unlike the ISO date-time binding used by the attendance routes.
     */
    @Override
    @PutMapping("/{employeeId}/exit")
    public Mono<ResponseEntity<ServiceResponse>> updateExitDate(@NotNull @PathVariable("employeeId") Long employeeId, @RequestParam(value = "exitDate", required = false) String exitDate) {
        return employeeService.updateExitDate(employeeId, DateUtils.toLocalDateTime(exitDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"))
                .flatMap(employeeActiveResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeActiveResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Passes both path values unchanged to employeeService.unlock and wraps its single result.
     */
    @Override
    @PutMapping("/unlock/{employeeId}/{isUnlock}")
    public Mono<ResponseEntity<ServiceResponse>> unlock(@NotNull @PathVariable("employeeId") Long employeeId, @PathVariable("isUnlock") Boolean isUnlock) {
        return employeeService.unlock(employeeId, isUnlock)
                .flatMap(employeeActiveResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employeeActiveResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    @Override
    @PutMapping("/roles")
    public Mono<ResponseEntity<ServiceResponse>> updateEmployeesRole(@NotNull @RequestBody EmployeeRolesRequest employeeRolesRequest) {
        return employeeService.updateEmployeesRole(employeeRolesRequest)
                .collectList()
                .map(employees -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(employees).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * date is a required query parameter parsed as an ISO date-time. A missing or unparseable
     * value is rejected during binding, before the service call.
     */
    @Override
    @PutMapping("/attendance/{employeeId}")
    public Mono<ResponseEntity<ServiceResponse>> markAttendance(@NotNull @PathVariable("employeeId") Long employeeId,
                                                                @NotNull @RequestParam @DateTimeFormat(iso =
                                                                        DateTimeFormat.ISO.DATE_TIME) LocalDateTime date) {
        return employeeService.markAttendance(employeeId, date).flatMap(attendanceResponse -> {
                    return Mono.just(ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(attendanceResponse).build()));
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * The id goes to deleteAttendance, not to any employee lookup, and its single result is
     * wrapped as the payload.
     */
    @Override
    @DeleteMapping("/attendance/{id}")
    public Mono<ResponseEntity<ServiceResponse>> deleteAttendance(@NotNull @PathVariable("id") Long id) {
        return employeeService.deleteAttendance(id).flatMap(deleteAttendanceResponse -> {
            return Mono.just(ResponseEntity
                    .ok()
                    .body(ServiceResponse.builder()
                            .payload(deleteAttendanceResponse).build()));
        }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    @GetMapping("/image/{fileName:.+}")
    public Mono<ResponseEntity<ServiceResponse>> getImage(@NotNull @PathVariable("fileName") String fileName) {
        return Mono.just(ResponseEntity
                .ok()
                .body(ServiceResponse.builder()
                        .payload(fileName).build()));
    }

    /**
     * Team-scoped overload. startDate and endDate are required ISO date-time query values, passed
     * unchanged to the service, which decides how the range is applied.
     */
    @Override
    @GetMapping("/attendance")
    public Mono<ResponseEntity<ServiceResponse>> attendance(@NotNull @RequestParam List<Long> userTeamIds,
                                                            @DateTimeFormat(iso =
                                                                    DateTimeFormat.ISO.DATE_TIME)
                                                            @NotNull @RequestParam LocalDateTime startDate,
                                                            @DateTimeFormat(iso =
                                                                    DateTimeFormat.ISO.DATE_TIME)
                                                            @NotNull @RequestParam LocalDateTime endDate) {
        return employeeService.attendance(userTeamIds, startDate, endDate).collectList()
                .map(attendances -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(attendances).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Per-employee overload: it differs from the team version only in taking a single id from the
     * path; the range parameters bind the same way.
     */
    @Override
    @GetMapping("/attendance/{employeeId}")
    public Mono<ResponseEntity<ServiceResponse>> attendance(@NotNull
                                                            @PathVariable("employeeId") Long employeeId,
                                                            @DateTimeFormat(iso =
                                                                    DateTimeFormat.ISO.DATE_TIME)
                                                            @NotNull @RequestParam LocalDateTime startDate,
                                                            @DateTimeFormat(iso =
                                                                    DateTimeFormat.ISO.DATE_TIME)
                                                            @NotNull @RequestParam LocalDateTime endDate) {
        return employeeService.attendance(employeeId, startDate, endDate).collectList()
                .map(attendances -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(attendances).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * Reads all leave transactions from the integration service and returns them as one list,
     * empty if none are emitted.
     */
    @Override
    @GetMapping("/integration/leaves")
    public Mono<ResponseEntity<ServiceResponse>> getLeaveTransactions() {
        return employeeIntegrationService.getAllLeaves().collectList()
                .map(leaveTransactions -> {
                    return ResponseEntity
                            .ok()
                            .body(ServiceResponse.builder()
                                    .payload(leaveTransactions).build());
                }).onErrorResume(exception -> exceptionHandler.processException(exception));
    }

    /**
     * The integration call runs directly in this method, and the reply is built right after it
     * returns. The payload is always true and does not carry any result of the update. No
     * onErrorResume is attached, so an exception thrown by the call propagates out of this method.
     */
    @Override
    @PutMapping("/integration/leaves/update")
    public Mono<ResponseEntity<ServiceResponse>> updateLeaveTransactions(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                            @NotNull @RequestParam LocalDateTime startDate) {
        employeeIntegrationService.updateLeaveTransactions(startDate);

        return Mono.just(ResponseEntity
                .ok()
                .body(ServiceResponse.builder()
                        .payload(true).build())
        );
    }
}
