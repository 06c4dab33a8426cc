/*
 * A client of an outside service whose health the scheduler checks.
 */
package com.fs.ps.app.common.client;

import com.fs.ps.app.common.info.HealthStatusInfo;

import reactor.core.publisher.Mono;

public interface CustomRestClient {

    Mono<HealthStatusInfo> getHealth();

    String getServiceName();
}
