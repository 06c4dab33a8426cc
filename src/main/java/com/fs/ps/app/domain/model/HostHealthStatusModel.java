/*
 * Last known health of a host or outside service; a host is checked at its url.
 */
package com.fs.ps.app.domain.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("host_health_status")
public class HostHealthStatusModel extends BaseRepositoryModel {

    private String hostName;
    private String url;
    private String status;
    private Boolean disabled;
    private Timestamp lastSeenTime;
}
