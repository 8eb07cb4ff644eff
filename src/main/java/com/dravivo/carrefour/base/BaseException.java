package com.dravivo.carrefour.base;

/**
 * Checked base type for the app's own failures. It carries either a cause or a status code.
 */
public class BaseException extends Exception {

    private int statusCode;

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
