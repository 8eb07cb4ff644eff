/*
 * Thrown by DBHandle on database failures; carries either a cause or a numeric status code.
 */
package com.dravivo.carrefour.db;

import com.dravivo.carrefour.base.BaseException;

public class DBAccessException extends BaseException {

    public DBAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DBAccessException(String msg, int statusCode) {
        super(msg, statusCode);
    }
}
