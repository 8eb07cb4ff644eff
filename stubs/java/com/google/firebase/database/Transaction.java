// Stand-in for Firebase Realtime Database's Transaction: Handler, Result and success(MutableData) (stubs/, not the real library).
package com.google.firebase.database;

public final class Transaction {

    private Transaction() {
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static final class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }
}
