/*
 * Health of one outside service as seen by its client.
 */
package com.fs.ps.app.common.info;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class HealthStatusInfo {

    private String serviceName;
    private String status;
    private LocalDateTime lastSeenTime;
    private Long lastSeenInMins;
    private String error;
}
