/*
 * Signals that a requested record does not exist; the web layer answers it with 404.
 */
package com.fs.ps.app.common.exception;

public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
