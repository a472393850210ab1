/*
 * Immutable pair of a message and an optional exception, built only through the two create
 * factories.
 */
package com.dorrobex.view.error;

public class ErrorInfo {

    private final Exception exception;
    private final String message;

    private ErrorInfo(Exception exception, String message) {
        this.exception = exception;
        this.message = message;
    }

    /**
     * Leaves the exception null, so readers such as the example's printer check it before
     * printing.
     */
    public static ErrorInfo create(String message) {
        return new ErrorInfo(null, message);
    }

    public static ErrorInfo create(Exception exception, String message) {
        return new ErrorInfo(exception, message);
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }
}
