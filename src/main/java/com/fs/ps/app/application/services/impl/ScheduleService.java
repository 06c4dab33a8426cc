/*
 * Schedule entries: the due ones, and saving one after its run.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IScheduleService;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.ScheduleModel;
import com.fs.ps.app.domain.repository.ScheduleRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class ScheduleService implements IScheduleService {

    @Autowired
    private ScheduleRepository scheduleRepository;

    @Override
    public Flux<ScheduleModel> findAllDue() {
        // An entry is due when its nextRun is at or before now and it is not deleted. It stays due
        // until a later nextRun is saved for it.
        return scheduleRepository.findAllByNextRunLessThanEqualAndDeletedFalse(DateUtils.getCurrentTimeStamp());
    }

    @Override
    public Mono<ScheduleModel> save(ScheduleModel scheduleModel) {
        // A plain save, so whether it inserts or updates depends on the model's id as Spring Data
        // decides.
        return scheduleRepository.save(scheduleModel);
    }
}
