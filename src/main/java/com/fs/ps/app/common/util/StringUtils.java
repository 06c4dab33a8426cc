/*
 * String checks used across the application.
 */
package com.fs.ps.app.common.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static String defaultIfEmpty(String value) {
        return defaultIfEmpty(value, "");
    }
}
