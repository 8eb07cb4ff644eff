// Stand-in for Firebase Realtime Database's OnDisconnect: the in-process database never disconnects, so the write is only checked (stubs/, not the real library).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public final class OnDisconnect {

    OnDisconnect() {
    }

    public Task<Void> setValue(Object value) {
        try {
            ValueMapper.toTree(value, System.currentTimeMillis());
            return Task.forResult(null);
        } catch (DatabaseException e) {
            return Task.forException(e);
        }
    }
}
