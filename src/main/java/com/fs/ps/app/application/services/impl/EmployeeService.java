/*
 * Employee and attendance operations on the database. A created employee is announced with an
 * EMPLOYEE_REGISTERED notification; an unknown id gives a NotFoundException.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IEmployeeService;
import com.fs.ps.app.application.services.request.employee.EmployeeRequest;
import com.fs.ps.app.application.services.request.employee.EmployeeRolesRequest;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.security.JwtTokenUtils;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.AttendanceModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.AttendanceRepository;
import com.fs.ps.app.domain.repository.EmployeeRepository;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class EmployeeService implements IEmployeeService {

    /**
     * 24 × 60 × 60 = 86,400 seconds, the lifetime of each refreshed token.
     */
    public static final long TOKEN_VALIDITY_SECONDS = 24 * 60 * 60;

    @Autowired
    private EmployeeRepository employeeRepository;
    @Autowired
    private AttendanceRepository attendanceRepository;
    @Autowired
    private JwtTokenUtils jwtTokenUtils;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Override
    public Mono<EmployeeModel> create(EmployeeRequest employeeRequest) {
        // A new employee starts active and unlocked, and the deleted flag is left unset.
        EmployeeModel employeeModel = EmployeeModel.builder().active(true).locked(false)
                .createdDate(DateUtils.getCurrentTimeStamp()).build();
        // The event is published only after the save emits, so it carries the saved record; a
        // failed save publishes nothing.
        return employeeRepository.save(map(employeeRequest, employeeModel))
                .doOnNext(saved -> applicationEventPublisher.publishEvent(new NotificationEvent(
                        NotificationEvent.NotificationEventType.EMPLOYEE_REGISTERED, Map.of("data", saved))));
    }

    @Override
    public Mono<EmployeeModel> update(EmployeeRequest employeeRequest) {
        // Goes through change, so an unknown id fails with NotFoundException and the modified time
        // is stamped. Every mapped field is overwritten, with null wherever the request has null.
        return change(employeeRequest.getId(), employeeModel -> map(employeeRequest, employeeModel));
    }

    /**
     * Copies the request onto the model. A null extLeaveSyncEnabled becomes false rather than
     * null; createdDate and the status flags are not touched.
     */
    private EmployeeModel map(EmployeeRequest employeeRequest, EmployeeModel employeeModel) {
        employeeModel.setName(employeeRequest.getName());
        employeeModel.setEmail(employeeRequest.getEmail());
        employeeModel.setEmpCode(employeeRequest.getEmpCode());
        employeeModel.setUserTeamId(employeeRequest.getUserTeamId());
        employeeModel.setReportingManagerId(employeeRequest.getReportingManagerId());
        employeeModel.setExtLeaveSyncEnabled(Boolean.TRUE.equals(employeeRequest.getExtLeaveSyncEnabled()));
        employeeModel.setRole(employeeRequest.getRole());
        return employeeModel;
    }

    @Override
    public Mono<EmployeeModel> authRefresh(Long userId) {
        return info(userId).map(employeeModel -> {
            // The token is set only on the returned model and is not saved to the database.
            employeeModel.setToken(jwtTokenUtils.generateToken(TOKEN_VALIDITY_SECONDS, employeeModel.getEmail()));
            return employeeModel;
        });
    }

    @Override
    public Mono<EmployeeModel> info(Long employeeId) {
        // Mono.error with a supplier builds the exception only when no row is found.
        return employeeRepository.findById(employeeId)
                .switchIfEmpty(Mono.error(() -> new NotFoundException("Employee not found : " + employeeId)));
    }

    @Override
    public Mono<EmployeeModel> delete(Long employeeId, Boolean isDelete) {
        // Soft delete: sets the deleted flag to the given value, so false undoes it, and the row
        // stays. remove below deletes the row itself.
        return change(employeeId, employeeModel -> employeeModel.setDeleted(isDelete));
    }

    @Override
    public Mono<Boolean> remove(Long employeeId) {
        // Looks the employee up first, so an unknown id gives NotFoundException instead of a
        // silent no-op, then emits true after the row is deleted.
        return info(employeeId).flatMap(employeeRepository::delete).thenReturn(true);
    }

    @Override
    public Mono<EmployeeModel> active(Long employeeId, Boolean isActive) {
        return change(employeeId, employeeModel -> employeeModel.setActive(isActive));
    }

    @Override
    public Mono<EmployeeModel> updateExitDate(Long employeeId, LocalDateTime exitDate) {
        return change(employeeId, employeeModel -> employeeModel.setExitDate(DateUtils.toTimeStamp(exitDate)));
    }

    @Override
    public Mono<EmployeeModel> unlock(Long employeeId, Boolean isUnlock) {
        // The locked flag is the inverse of isUnlock: true unlocks and false locks.
        return change(employeeId, employeeModel -> employeeModel.setLocked(!isUnlock));
    }

    /**
     * The shared read-modify-save path used by update, delete, active, updateExitDate and unlock.
     * It loads by id (NotFoundException if absent), applies the change, stamps the modified time,
     * then saves.
     */
    private Mono<EmployeeModel> change(Long employeeId, Consumer<EmployeeModel> change) {
        return info(employeeId).flatMap(employeeModel -> {
            change.accept(employeeModel);
            employeeModel.setLastModifiedDate(DateUtils.getCurrentTimeStamp());
            return employeeRepository.save(employeeModel);
        });
    }

    @Override
    public Mono<AttendanceModel> markAttendance(Long employeeId, LocalDateTime date) {
        // The employee's team at marking time is copied into the attendance row. Team attendance
        // queries therefore use that copy even after the employee changes team.
        return info(employeeId).flatMap(employeeModel -> attendanceRepository.save(AttendanceModel.builder()
                .employeeId(employeeId).userTeamId(employeeModel.getUserTeamId())
                .attendanceDate(DateUtils.toTimeStamp(date)).createdDate(DateUtils.getCurrentTimeStamp()).build()));
    }

    @Override
    public Mono<Boolean> deleteAttendance(Long id) {
        // An unknown id gives NotFoundException; otherwise the row is deleted and true is emitted.
        return attendanceRepository.findById(id)
                .switchIfEmpty(Mono.error(() -> new NotFoundException("Attendance not found : " + id)))
                .flatMap(attendanceRepository::delete).thenReturn(true);
    }

    @Override
    public Flux<EmployeeModel> list(List<Long> userTeamIds) {
        return employeeRepository.findAllByUserTeamIdIn(userTeamIds);
    }

    @Override
    public Flux<EmployeeModel> listAll(Boolean isActive) {
        return employeeRepository.findAllByActive(isActive);
    }

    @Override
    public Flux<EmployeeModel> updateEmployeesRole(EmployeeRolesRequest employeeRolesRequest) {
        // Ids with no employee are skipped without error. The saves run concurrently, so output
        // order may differ from request order. The modified time is not stamped here.
        return employeeRepository.findAllById(employeeRolesRequest.getEmployeeIds()).flatMap(employeeModel -> {
            employeeModel.setRole(employeeRolesRequest.getRole());
            return employeeRepository.save(employeeModel);
        });
    }

    @Override
    public Flux<AttendanceModel> attendance(List<Long> userTeamIds, LocalDateTime startDate, LocalDateTime endDate) {
        // Both bounds are converted to Timestamp before the query; the same conversion is used by
        // the single-employee variant below.
        return attendanceRepository.findAllByUserTeamIdInAndAttendanceDateBetween(userTeamIds,
                DateUtils.toTimeStamp(startDate), DateUtils.toTimeStamp(endDate));
    }

    @Override
    public Flux<AttendanceModel> attendance(Long employeeId, LocalDateTime startDate, LocalDateTime endDate) {
        return attendanceRepository.findAllByEmployeeIdAndAttendanceDateBetween(employeeId,
                DateUtils.toTimeStamp(startDate), DateUtils.toTimeStamp(endDate));
    }
}
