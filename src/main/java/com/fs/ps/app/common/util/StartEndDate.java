/*
 * A reporting period.
 */
package com.fs.ps.app.common.util;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StartEndDate {

    /**
     * Both dates are null from the no-argument constructor, which is what getStartAndEndDates
     * returns for an unknown duration.
     */
    private LocalDateTime startDate;
    private LocalDateTime endDate;
}
