/*
 * Health of a stored host after a live check.
 */
package com.fs.ps.app.application.services.response.project;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class HealthStatusResponse {

    private String hostName;
    private String status;
    private boolean disabled;
    private Long lastSeenInMins;
}
