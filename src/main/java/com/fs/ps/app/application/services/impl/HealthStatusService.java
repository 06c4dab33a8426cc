/*
 * Checks the stored hosts at their urls and every outside service client live, and stores the
 * status each gave and when it was last seen up.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IHealthStatusService;
import com.fs.ps.app.application.services.response.project.HealthStatusResponse;
import com.fs.ps.app.common.client.CustomRestClient;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.HostHealthStatusModel;
import com.fs.ps.app.domain.repository.HostHealthStatusRepository;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class HealthStatusService implements IHealthStatusService {

    /**
     * UP and DOWN are the statuses written for hosts. For service clients, the status is whatever
     * the client reports.
     */
    public static final String UP = "UP";
    public static final String DOWN = "DOWN";

    @Autowired
    private HostHealthStatusRepository hostHealthStatusRepository;
    @Autowired
    private List<CustomRestClient> customRestClients;
    @Autowired
    private WebClient.Builder webClientBuilder;

    @Override
    public Flux<HealthStatusResponse> getAndUpdateAllHostHealthStatusLive() {
        // A client is built from the injected builder on each call.
        WebClient webClient = webClientBuilder.build();
        // Any failed request maps to DOWN, including a 4xx or 5xx reply, which retrieve turns into
        // an error; a 2xx reply gives UP. The checks run concurrently, so responses may come in a
        // different order than the stored hosts.
        return hostHealthStatusRepository.findAll()
                .flatMap(host -> webClient.get().uri(host.getUrl()).retrieve().toBodilessEntity()
                        .map(response -> UP)
                        .onErrorReturn(DOWN)
                        .flatMap(status -> update(host, status)))
                .map(host -> HealthStatusResponse.builder()
                        .hostName(host.getHostName())
                        .status(host.getStatus())
                        .disabled(Boolean.TRUE.equals(host.getDisabled()))
                        .lastSeenInMins(getLastSeenInMins(host))
                        .build());
    }

    @Override
    public Mono<List<HealthStatusInfo>> getAllServiceHealthStatusLive() {
        // Each client's result is matched to a stored row by service name. When none exists, a new
        // row with a creation time is saved. An error from any client's getHealth ends the whole
        // list with that error.
        return Flux.fromIterable(customRestClients)
                .flatMap(CustomRestClient::getHealth)
                .flatMap(healthStatusInfo -> hostHealthStatusRepository.findByHostName(healthStatusInfo.getServiceName())
                        .defaultIfEmpty(HostHealthStatusModel.builder().hostName(healthStatusInfo.getServiceName())
                                .createdDate(DateUtils.getCurrentTimeStamp()).build())
                        .flatMap(service -> update(service, healthStatusInfo.getStatus()))
                        .map(service -> healthStatusInfo.toBuilder().lastSeenInMins(getLastSeenInMins(service)).build()))
                .collectList();
    }

    /**
     * The status is always stored, but lastSeenTime changes only on UP (case ignored), so a host
     * that is down keeps its previous value.
     */
    private Mono<HostHealthStatusModel> update(HostHealthStatusModel hostHealthStatusModel, String status) {
        hostHealthStatusModel.setStatus(status);
        if (UP.equalsIgnoreCase(status)) {
            hostHealthStatusModel.setLastSeenTime(DateUtils.getCurrentTimeStamp());
        }
        return hostHealthStatusRepository.save(hostHealthStatusModel);
    }

    /**
     * Minutes since the host was last seen up, or since it was stored when it never was.
     */
    private Long getLastSeenInMins(HostHealthStatusModel hostHealthStatusModel) {
        // For example, last seen at 10:00 and checked at 10:45 gives 45. A row with neither time
        // set gives 0.
        Timestamp lastSeen = Objects.nonNull(hostHealthStatusModel.getLastSeenTime()) ? hostHealthStatusModel.getLastSeenTime()
                : hostHealthStatusModel.getCreatedDate();
        return Objects.isNull(lastSeen) ? 0L : ChronoUnit.MINUTES.between(lastSeen.toLocalDateTime(), LocalDateTime.now());
    }
}
