/*
 * Loads the schedule entries that are due and stores them after a run.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.ScheduleModel;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface IScheduleService {

    Flux<ScheduleModel> findAllDue();

    Mono<ScheduleModel> save(ScheduleModel scheduleModel);
}
