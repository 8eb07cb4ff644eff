package com.dravivo.carrefour.base;

/**
 * Checked base type for the app's own failures; the database layer names a status code with its message.
 */
public class BaseException extends Exception {

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(String message, int statusCode) {
        super(message);
    }
}
