/*
 * A report's type and rows.
 */
package com.fs.ps.app.application.reports.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ReportResponse {

    private String reportType;
    private Object data;
}
