/*
 * Turns an error into the API's reply: a ServiceResponse with the message, status 404 for
 * NotFoundException, 400 for bad input (failed validation or binding, illegal arguments) and 500
 * otherwise. Also handles the input errors raised before a controller method runs.
 */
package com.fs.ps.adapter.service.exception.handler;

import com.fs.ps.app.application.services.response.user.ServiceResponse;
import com.fs.ps.app.common.exception.NotFoundException;

import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.bind.support.WebExchangeBindException;
import org.springframework.web.server.ServerWebInputException;

import reactor.core.publisher.Mono;

@Slf4j
@RestControllerAdvice
public class ExceptionHandler {

    @org.springframework.web.bind.annotation.ExceptionHandler(ServerWebInputException.class)
    public Mono<ResponseEntity<ServiceResponse>> processException(Throwable exception) {
        HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
        String message = exception.getMessage();
        if (exception instanceof NotFoundException) {
            status = HttpStatus.NOT_FOUND;
        } else if (exception instanceof WebExchangeBindException bindException) {
            status = HttpStatus.BAD_REQUEST;
            message = bindException.getFieldErrors().stream()
                    .map(fieldError -> fieldError.getField() + " " + fieldError.getDefaultMessage())
                    .collect(Collectors.joining(", "));
        } else if (exception instanceof ServerWebInputException || exception instanceof IllegalArgumentException) {
            status = HttpStatus.BAD_REQUEST;
        } else {
            log.error("Request failed", exception);
        }
        return Mono.just(ResponseEntity.status(status).body(ServiceResponse.builder().message(message).build()));
    }
}
