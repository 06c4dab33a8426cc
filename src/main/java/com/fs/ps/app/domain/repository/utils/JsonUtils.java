/*
 * JSON conversions of structured values kept as strings on stored models, with the
 * application's ObjectMapper. Null stays null.
 */
package com.fs.ps.app.domain.repository.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonUtils {

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * A Jackson failure is rethrown as an unchecked IllegalArgumentException that keeps the cause.
     * Callers, including lambdas in reactive chains, need no checked-exception handling.
     */
    public String convert(Object value) {
        try {
            return value == null ? null : objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Malformed JSON, or JSON that doesn't fit type, throws IllegalArgumentException with
     * Jackson's message.
     */
    public <T> T convert(String json, Class<T> type) {
        try {
            return json == null ? null : objectMapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads into a raw Map, so Jackson gives nested objects as LinkedHashMap, arrays as ArrayList
     * and numbers as Integer, Long or Double. The cast to Map<String, Object> is unchecked, which
     * is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> convertStringToMap(String json) {
        return convert(json, Map.class);
    }
}
