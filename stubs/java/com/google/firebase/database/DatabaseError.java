// Stand-in for Firebase Realtime Database's DatabaseError: the error handed to listeners (stubs/, not the real library).
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    static DatabaseError fromException(Throwable t) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + t, t);
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
