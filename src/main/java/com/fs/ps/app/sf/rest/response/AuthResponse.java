/*
 * Salesforce token answer.
 */
package com.fs.ps.app.sf.rest.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class AuthResponse {

    /**
     * Maps the snake_case access_token field of the token answer onto accessToken.
     */
    @JsonProperty("access_token")
    private String accessToken;
}
