/*
 * Reports either a result or an exception from an asynchronous database write.
 */
package com.dravivo.carrefour.chat;

public interface FirebaseCallback<T> {
    void success(T success);

    void error(Exception e);
}
