/*
 * Shared by the mappers: copies the id and audit fields a target lacks from its source, turning
 * Timestamp into LocalDateTime and back as the target needs, and converts lists to and from the
 * comma strings stored models keep.
 */
package com.fs.ps.app.application.services.mapper;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public abstract class BaseMapper {

    /**
     * The id and audit properties map copies; a name that either bean lacks fails the readable or
     * writable check and is skipped rather than raising an error.
     */
    private static final List<String> AUDIT_FIELDS = List.of("id", "createdBy", "modifiedBy", "createdDate", "lastModifiedDate");

    /**
     * Fills each audit property that is still null on the target from the source, leaving values
     * already set untouched, and returns the same target object. For example, a target with a null
     * LocalDateTime createdDate and a source holding a Timestamp gets that Timestamp turned into a
     * LocalDateTime.
     */
    protected <T> T map(T target, Object source) {
        BeanWrapper to = new BeanWrapperImpl(target);
        BeanWrapper from = new BeanWrapperImpl(source);
        AUDIT_FIELDS.stream()
                .filter(name -> from.isReadableProperty(name) && to.isWritableProperty(name) && to.getPropertyValue(name) == null)
                .forEach(name -> {
                    Object value = from.getPropertyValue(name);
                    // Only Timestamp to LocalDateTime and LocalDateTime to Timestamp are converted
                    // here; a value of any other type is handed to setPropertyValue as it is.
                    if (value instanceof Timestamp timestamp && LocalDateTime.class.equals(to.getPropertyType(name))) {
                        value = timestamp.toLocalDateTime();
                    } else if (value instanceof LocalDateTime localDateTime && Timestamp.class.equals(to.getPropertyType(name))) {
                        value = Timestamp.valueOf(localDateTime);
                    }
                    to.setPropertyValue(name, value);
                });
        return target;
    }

    protected String convertListToCommaSeparatedString(List<String> values) {
        // A null list stays null, while an empty list gives an empty string.
        return values == null ? null : String.join(",", values);
    }

    protected String convertLongListToCommaSeparatedString(List<Long> values) {
        return values == null ? null : StringUtils.join(values, ",");
    }

    protected List<String> convertCommaStringToList(String value) {
        // A null or empty string gives an empty immutable list. " a, b" gives [a, b]. Interior
        // empty pieces survive the split, so "a,,b" holds an empty element.
        return StringUtils.isEmpty(value) ? List.of() : Arrays.stream(value.split(",")).map(String::trim).toList();
    }

    protected List<Long> convertCommaStringToLongList(String value) {
        // Long.valueOf throws NumberFormatException on a non-numeric piece, including the empty
        // piece of "1,,2".
        return convertCommaStringToList(value).stream().map(Long::valueOf).toList();
    }
}
