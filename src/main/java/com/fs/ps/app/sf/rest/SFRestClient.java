/*
 * Reactive HTTP client that gets a password-grant access token and runs queries against the
 * configured query endpoint, decoding the results into opportunity or account responses. One
 * WebClient is built at construction with the configured host and a URI builder that does no
 * encoding. Each query call needs a token from getToken first. getHealth reuses getToken as its
 * liveness probe.
 */
package com.fs.ps.app.sf.rest;

import com.fs.ps.app.common.client.CustomRestClient;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.sf.config.properties.Configuration;
import com.fs.ps.app.sf.rest.response.AuthResponse;
import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;
import com.fs.ps.app.sf.rest.response.OpportunityResponse;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.function.Consumer;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriUtils;

import reactor.core.publisher.Mono;

@Service
public class SFRestClient implements CustomRestClient {

    public static final String GRANT_TYPE = "grant_type";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTHORIZATION = "Authorization";
    public static final String BEARER = "Bearer ";
    public static final String Q = "q";

    private final WebClient webClient;
    private final Configuration configuration;

    public SFRestClient(WebClient.Builder webClientBuilder, Configuration configuration) {
        this.configuration = configuration;
        // With encoding mode NONE, the pre-encoded queries from Queries pass through unchanged;
        // default encoding would turn %3E into %253E and break the filter.
        DefaultUriBuilderFactory factory = new DefaultUriBuilderFactory(configuration.getHost());
        factory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
        this.webClient = webClientBuilder
                .baseUrl(configuration.getHost())
                .uriBuilderFactory(factory)
                .build();
    }

    /**
     * The credentials travel as query parameters of a POST, each encoded here since the builder
     * encodes nothing. retrieve() turns a 4xx or 5xx status into an error signal on the Mono, not
     * an emitted value.
     */
    public Mono<AuthResponse> getToken() {
        return webClient.post()
                .uri(builder -> builder
                        .path(configuration.getAuthPath())
                        .queryParam(GRANT_TYPE, "password")
                        .queryParam(CLIENT_ID, UriUtils.encode(configuration.getClientId(), StandardCharsets.UTF_8))
                        .queryParam(CLIENT_SECRET, UriUtils.encode(configuration.getClientSecret(), StandardCharsets.UTF_8))
                        .queryParam(USERNAME, UriUtils.encode(configuration.getUserName(), StandardCharsets.UTF_8))
                        .queryParam(PASSWORD, UriUtils.encode(configuration.getPassword(), StandardCharsets.UTF_8))
                        .build())
                .retrieve()
                .bodyToMono(AuthResponse.class);
    }

    private Consumer<HttpHeaders> getParams() {
        return headers -> {
            headers.set(GRANT_TYPE, "password");
            headers.set(CLIENT_ID, configuration.getClientId());
            headers.set(CLIENT_SECRET, configuration.getClientSecret());
            headers.set(USERNAME, configuration.getUserName());
            headers.set(PASSWORD, configuration.getPassword());
        };
    }

    public Mono<OpportunityResponse> getOpportunities(String query, String token) {
        return executeQuery(query, token)
                .bodyToMono(OpportunityResponse.class);
    }

    public Mono<ExtAccountsResponse> getAccounts(String query, String accessToken) {
        return executeQuery(query, accessToken)
                .bodyToMono(ExtAccountsResponse.class);
    }

    /**
     * Shared by both query methods, so the path, the q parameter and the bearer header stay the
     * same for every query. The caller picks the body type, and a non-2xx status surfaces as an
     * error when the body is decoded.
     */
    private WebClient.ResponseSpec executeQuery(String query, String token) {
        return webClient.get()
                .uri(builder -> builder
                        .path(configuration.getQueryPath())
                        .queryParam(Q, query)
                        .build())
                .header(AUTHORIZATION, BEARER + token)
                .retrieve();
    }

    @Override
    public Mono<HealthStatusInfo> getHealth() {
        // The base status carries the service name, and each outcome copies it through toBuilder,
        // keeping that name while setting its own status.
        HealthStatusInfo healthStatus = HealthStatusInfo.builder().serviceName(getServiceName()).build();
        healthStatus.setStatus("CHECKING");
        return this.getToken()
                .map(authResponse -> {
                    if (Objects.nonNull(authResponse)) {
                        // lastSeenTime is stamped only when a token response arrives.
                        return healthStatus.toBuilder().lastSeenTime(DateUtils.toLocalDateTime(new Date())).status("UP").build();
                    }
                    return healthStatus.toBuilder().status("FAILED").build();
                })
                .onErrorReturn(healthStatus.toBuilder().status("FAILED").error("Token Generate Error").build());
    }

    @Override
    public String getServiceName() {
        // Used as the serviceName in every health status this client reports.
        return "Sales Force Service";
    }

}
