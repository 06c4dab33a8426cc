/*
 * Reactive HTTP client of ZingHR: posts the subscription credentials from the settings with a
 * date range and decodes the leave transactions. getHealth asks for today's range.
 */
package com.fs.ps.app.zinghr.rest;

import com.fs.ps.app.common.client.CustomRestClient;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import java.time.LocalDateTime;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class ZingHrRestClient implements CustomRestClient {

    /**
     * Only the date part goes out, so the time of day is dropped: 00:00 and 23:59 of the same day
     * send the same value.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Built once with the host as base URL, and leavePath is resolved against it on each call.
     */
    private final WebClient webClient;
    @Value("${zinghr.leavePath}")
    private String leavePath;
    @Value("${zinghr.subscriptionName}")
    private String subscriptionName;
    @Value("${zinghr.token}")
    private String token;

    public ZingHrRestClient(WebClient.Builder webClientBuilder, @Value("${zinghr.host}") String host) {
        this.webClient = webClientBuilder.baseUrl(host).build();
    }

    /**
     * Returns a cold Mono, so nothing is posted until it is subscribed. Map.of rejects null
     * values, so an unset subscription name or token throws NullPointerException. retrieve() turns
     * a 4xx or 5xx reply into an error signal instead of a decoded body.
     */
    public Mono<EmployeeLeaveTransactionResponse> getLeaveTransactions(LocalDateTime fromDate, LocalDateTime toDate) {
        return webClient.post()
                .uri(leavePath)
                .bodyValue(Map.of("subscriptionName", subscriptionName, "token", token,
                        "fromDate", DateUtils.toString(fromDate, DATE_PATTERN), "toDate", DateUtils.toString(toDate, DATE_PATTERN)))
                .retrieve()
                .bodyToMono(EmployeeLeaveTransactionResponse.class);
    }

    @Override
    public Mono<HealthStatusInfo> getHealth() {
        // A base record holding only the service name, which each outcome copies through
        // toBuilder.
        HealthStatusInfo healthStatus = HealthStatusInfo.builder().serviceName(getServiceName()).build();
        // One instant serves as both ends of the range, so the call asks for a single day, and it
        // becomes lastSeenTime on success.
        LocalDateTime now = LocalDateTime.now();
        // Any decoded reply counts as UP, whatever it contains. Any error (connection, HTTP
        // status, decoding) becomes FAILED with its message, so this Mono never errors. An empty
        // body leaves the Mono empty, with neither status.
        return getLeaveTransactions(now, now)
                .map(response -> healthStatus.toBuilder().lastSeenTime(now).status("UP").build())
                .onErrorResume(error -> Mono.just(healthStatus.toBuilder().status("FAILED").error(error.getMessage()).build()));
    }

    @Override
    public String getServiceName() {
        return "ZingHR Service";
    }
}
