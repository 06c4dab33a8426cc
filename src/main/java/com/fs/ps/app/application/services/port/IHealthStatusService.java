/*
 * Live health of the stored hosts and of the outside services the application calls.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.application.services.response.project.HealthStatusResponse;
import com.fs.ps.app.common.info.HealthStatusInfo;

import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface IHealthStatusService {

    Flux<HealthStatusResponse> getAndUpdateAllHostHealthStatusLive();

    Mono<List<HealthStatusInfo>> getAllServiceHealthStatusLive();
}
