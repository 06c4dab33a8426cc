/*
 * Conversions between comma separated strings and collections.
 */
package com.fs.ps.app.common.mapper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class Mapper {

    public static Set<String> convertCommaStringToSet(String value) {
        // Null, empty or all-space input gives a new mutable empty set.
        if (StringUtils.isBlank(value)) return new LinkedHashSet<>();
        // "a, b,,a" gives [a, b]: pieces are trimmed, empty ones are dropped, and duplicates
        // collapse while first-seen order is kept.
        return Arrays.stream(value.split(",")).map(String::trim).filter(StringUtils::isNotEmpty)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
