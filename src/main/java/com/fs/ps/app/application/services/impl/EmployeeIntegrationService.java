/*
 * Pulls leave transactions from the ZingHr service and turns them into stored leave records and
 * leave task activities. updateLeaveTransactions keeps only cancelled or accepted transactions and
 * resolves their employee codes to employees with external leave sync enabled. It then hands both
 * to updateTaskActivities, which saves new or changed records and passes the saved ones with an
 * employee to getNonBillableToBeUpdated. That method works out which task activities to
 * soft-delete and which to create. Only records whose ids appear on saved tasks are then marked as
 * synced, so the rest are picked up again on a later run.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.mapper.EmployeeLeaveTransactionMapper;
import com.fs.ps.app.application.services.port.IProjectService;
import com.fs.ps.app.application.services.port.ITaskActivityService;
import com.fs.ps.app.application.services.response.employee.EmployeeLeaveResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.common.util.StackTraceUtil;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.service.EmployeeLeaveTransactionRepositoryService;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.manager.EmailNotificationManager;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;
import com.fs.ps.app.zinghr.service.ZingHrServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
@Slf4j
public class EmployeeIntegrationService {

    /**
     * Source of the remote leave transactions; it is queried only from updateLeaveTransactions
     * with the caller's time.
     */
    @Autowired
    private ZingHrServiceImpl zingHrService;

    @Autowired
    private IProjectService projectService;

    @Autowired
    private ITaskActivityService taskActivityService;

    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;

    /**
     * Used only to alert support when the leave sync pipeline emits an error.
     */
    @Autowired
    private EmailNotificationManager emailNotificationManager;

    @Autowired
    private EmployeeLeaveTransactionRepositoryService employeeLeaveTransactionRepositoryService;

    /**
     * Streams every stored leave record, converted one by one to a response, with no filtering.
     */
    public Flux<EmployeeLeaveResponse> getAllLeaves() {
        return employeeLeaveTransactionRepositoryService.findAll()
                .map(EmployeeLeaveTransactionMapper::map);
    }

    /**
     * Builds the activities to save for the given leave records: existing matching activities
     * flagged as deleted, plus freshly mapped ones for leaves that are not cancelled, so an update
     * becomes a delete and recreate.
     */
    private Flux<TaskActivityModel> getNonBillableToBeUpdated(
            LocalDateTime localDateTime,
            List<EmployeeLeaveTransactionModel> employeeLeaveTransactionModels) {
        // The lowest leave date, worked out by the mapper with the given time, bounds the query,
        // so activities before the earliest affected leave are never loaded.
        LocalDateTime startLocalDateTime = EmployeeLeaveTransactionMapper.getLowestEmployeeLeaveTransactionDate
                (employeeLeaveTransactionModels, localDateTime);
        // The employee ids are collected into a set, so two leaves for one employee query that
        // employee once.
        return projectService
                .getAllLeaveHolidayBillableActivities(
                        startLocalDateTime,
                        employeeLeaveTransactionModels.stream()
                                .map(EmployeeLeaveTransactionModel::getEmployeeId)
                                .collect(Collectors.toSet()))
                .collectList()
                .flatMapMany(existingTaskActivityModels -> {

                    List<TaskActivityModel> finalTaskActivityModels = new ArrayList<>();

                    // With nothing stored yet, every leave record that is not cancelled is mapped
                    // straight to new activities, and nothing needs deleting.
                    if (existingTaskActivityModels.isEmpty()) {
                        finalTaskActivityModels.addAll(employeeLeaveTransactionModels
                                .stream()
                                .filter(employeeLeaveTransactionModel -> !employeeLeaveTransactionModel.isCancelled())
                                .flatMap(employeeLeaveTransactionModel -> EmployeeLeaveTransactionMapper
                                        .mapToTaskActivities(employeeLeaveTransactionModel).stream())
                                .toList()
                        );
                    } else {
                        // Activities lacking an employee id or actual start time are dropped here,
                        // since the lookup below needs both the grouping key and a start date.
                        Map<Long, List<TaskActivityModel>> taskActivityModelMap = existingTaskActivityModels.stream()
                                .filter(taskActivityModel -> Objects.nonNull(taskActivityModel.getEmployeeId())
                                        && Objects.nonNull(taskActivityModel.getActualStartTime()))
                                .collect(Collectors.groupingBy(TaskActivityModel::getEmployeeId));

                        employeeLeaveTransactionModels.forEach(employeeLeaveTransactionModel -> {
                            List<TaskActivityModel> existingTaskActivityModelForEmployeeIdList =
                                    taskActivityModelMap.get(employeeLeaveTransactionModel.getEmployeeId());

                            // The map's keys are compared with activity start dates formatted as
                            // dd-MM-yyyy, so they must use that same format for any match to
                            // occur.
                            Map<String, Integer> leaveActivityDateHourMap =
                                    EmployeeLeaveTransactionMapper
                                            .getLeaveActivityDateHourMap(employeeLeaveTransactionModel);
                            // An employee with no stored activities yields an empty list rather
                            // than a null lookup, and activities already deleted are skipped.
                            List<TaskActivityModel> existingTaskActivityModelsList = Optional
                                    .ofNullable(existingTaskActivityModelForEmployeeIdList)
                                    .orElse(Collections.emptyList())
                                    .stream()
                                    .filter(taskActivityModel -> leaveActivityDateHourMap.containsKey(
                                            DateUtils
                                                    .toStringDateTime(taskActivityModel.getActualStartTime(), EmployeeLeaveTransactionMapper.DATE_KEY_PATTERN))
                                            && !taskActivityModel.getDeleted()
                                    )
                                    .toList();
                            // peek flags the stored objects themselves, so the deleted flag
                            // travels to the save step on the same instances.
                            finalTaskActivityModels.addAll(existingTaskActivityModelsList
                                    .stream()
                                    .peek(taskActivityModel -> taskActivityModel.setDeleted(true))
                                    .toList());

                            // Only update if employeeLeaveTransactionModel is not cancelled
                            if (!employeeLeaveTransactionModel.isCancelled()) {
                                // A cancelled leave only removes its old activities; any other
                                // status also recreates them from the current leave data.
                                List<TaskActivityModel> taskActivityModelTobeAddedList = EmployeeLeaveTransactionMapper
                                        .mapToTaskActivities(employeeLeaveTransactionModel);
                                finalTaskActivityModels.addAll(taskActivityModelTobeAddedList);
                            }
                        });
                    }
                    // Deleted and new activities go out in one flux, and each is saved separately
                    // by the caller.
                    return Flux.fromIterable(finalTaskActivityModels);
                });
    }

    /**
     * Starts the sync and returns at once, because subscribe runs the pipeline without the caller
     * waiting for its result. Only the statuses "Cancelled", "Final Cancel Request Acceptance" and
     * "Final Acceptance" pass the filter. Transactions whose employee code is empty or unmatched
     * are still passed on, but they get no employee in the map.
     */
    public void updateLeaveTransactions(LocalDateTime localDateTime) {
        // Call the Zinghr client to get leave transactions
        zingHrService
                .getEmployeeLeaveTransactions(localDateTime)
                .flatMapIterable(employeeLeaveTransactions -> employeeLeaveTransactions)
                .filter(leaveTransactions -> List.of("Cancelled", "Final Cancel Request Acceptance", "Final Acceptance").contains(leaveTransactions.getStatus()))
                .collectList()
                .flatMap(leaveTransactionsList -> employeeRepositoryService
                        // Find all the employees associated with the transactions
                        .findAllEmployeesByCodes(leaveTransactionsList.stream().map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction::getEmployeeCode).filter(org.apache.commons.lang3.StringUtils::isNotEmpty).toList())
                        .filter(EmployeeModel::getExtLeaveSyncEnabled)
                        .filter(employeeModel -> StringUtils.isNotEmpty(employeeModel.getEmpCode()))
                        .collectMap(EmployeeModel::getEmpCode)
                        // Update the tasks associated with the transaction
                        .flatMap(existingEmployeeModelMap -> {
                            return updateTaskActivities(localDateTime, leaveTransactionsList, existingEmployeeModelMap);
                        })
                )
                .doOnError(error -> {
                    // Any error along the chain ends the run and sends its message and stack trace
                    // to support.
                    emailNotificationManager.notifySupport("ZingHr Create Leave Job Failed: " + error.getMessage(),
                            StackTraceUtil.getStackTraceAsString(error), 0L);
                })
                .subscribe();
    }

    /**
     * Saves the new or changed leave records, then rebuilds their task activities and marks as
     * synced the records those activities point to.
     */
    private Mono<Void> updateTaskActivities(LocalDateTime localDateTime,
                                            List<EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction> leaveTransactionsList,
                                            Map<String, EmployeeModel> existingEmployeeModelMap) {
        // An empty batch ends here without touching the repository or activities.
        if (leaveTransactionsList.isEmpty()) {
            return Mono.empty();
        }

        // Extract all leave transaction IDs
        List<Long> leaveTransactionIds = leaveTransactionsList.stream()
                .map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction::getLeaveTransactionId)
                .collect(Collectors.toList());

        // Fetch existing leave transactions using leave transaction IDs and create a map of leave transaction ID to EmployeeLeaveTransactionModel
        return employeeLeaveTransactionRepositoryService.findAllByLeaveTransactionId(leaveTransactionIds)
                .collectMap(EmployeeLeaveTransactionModel::getLeaveTransactionId)
                .flatMapMany(existingMap -> {
                    // No stored record matches any id, so all incoming transactions are new and
                    // none need filtering.
                    if (existingMap.isEmpty()) {
                        // Map all leave transactions to EmployeeLeaveTransactionModel
                        return Flux.fromIterable(leaveTransactionsList)
                                .map(leaveTransaction -> EmployeeLeaveTransactionMapper.map(leaveTransaction,
                                        existingEmployeeModelMap.get(leaveTransaction.getEmployeeCode())));
                    }
                    return Flux.fromIterable(leaveTransactionsList)
                            // Filter out transactions that are already synced and unchanged
                            .filter(incoming -> {
                                EmployeeLeaveTransactionModel existing = existingMap.get(incoming.getLeaveTransactionId());
                                // A transaction is skipped only when it is stored, synced and has
                                // the same status ignoring case. For example, a stored synced
                                // "Final Acceptance" that now arrives as "Cancelled" passes and is
                                // reprocessed.
                                return existing == null || !existing.getSync() || !existing.getStatus().equalsIgnoreCase(incoming.getStatus());
                            })
                            // Map to EmployeeLeaveTransactionModel
                            .map(leaveTransaction -> {
                                EmployeeLeaveTransactionModel existing = existingMap.get(leaveTransaction.getLeaveTransactionId());
                                EmployeeModel employeeModel = existingEmployeeModelMap.get(leaveTransaction.getEmployeeCode());
                                // A stored record is updated in place and marked unsynced, and its
                                // employee and team are refreshed from the current lookup. They
                                // become null when the employee is no longer eligible, which lets
                                // the next filter drop it.
                                if (Objects.nonNull(existing)) {
                                    existing.setStatus(leaveTransaction.getStatus());
                                    existing.setSync(false);
                                    existing.setEmployeeId(Objects.nonNull(employeeModel)? employeeModel.getId() : null);
                                    existing.setUserTeamId(Objects.nonNull(employeeModel)? employeeModel.getUserTeamId() : null);
                                    return existing;
                                }
                                // New transactions are mapped with their employee, which may be
                                // null when no eligible employee matched the code.
                                return EmployeeLeaveTransactionMapper.map(leaveTransaction, employeeModel);
                            });
                })
                .flatMap(leaveTransaction -> {
                    // Save the transaction
                    return employeeLeaveTransactionRepositoryService.save(leaveTransaction);
                })
                .filter(employeeLeaveTransactionModel -> Objects.nonNull(employeeLeaveTransactionModel.getEmployeeId()))
                .collectList()
                .flatMapMany(employeeLeaveTransactionModels -> getNonBillableToBeUpdated(localDateTime, employeeLeaveTransactionModels)
                        .flatMap(taskActivityModelTobeSaved -> taskActivityService.getTaskActivityModelSave(taskActivityModelTobeSaved, NotificationEvent.NotificationEventType.TASK_ACTIVITY_LEAVE_UPDATED))
                )
                .collectList()
                // Once the tasks are updated successfully, we can update the sync status
                .flatMap(taskActivityModels -> {
                    // Logs the ids of the saved activities at warn level.
                    log.warn("Leave tasks Created : " + taskActivityModels.stream().map(BaseRepositoryModel::getId).collect(Collectors.toSet()));
                    // Sync is set to true only for leave ids carried by saved activities. A saved
                    // record that produced no activity stays unsynced and passes the status filter
                    // again on a later run.
                    return employeeLeaveTransactionRepositoryService.updateSyncStatus(true, taskActivityModels.stream().map(TaskActivityModel::getLeaveTransactionExtId).filter(Objects::nonNull).collect(Collectors.toSet()));
                })
                .then();
    }


    /**
     * Exposes the injected employee repository service.
     */
    public EmployeeRepositoryService getEmployeeRepositoryService() {
        return employeeRepositoryService;
    }
}
