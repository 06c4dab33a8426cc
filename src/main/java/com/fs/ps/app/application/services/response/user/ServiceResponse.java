/*
 * Envelope of every API answer: the payload, or the message of an error.
 */
package com.fs.ps.app.application.services.response.user;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ServiceResponse {

    private Object payload;
    private String message;
}
