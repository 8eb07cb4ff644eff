// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree shared by every reference in the process (stubs/, not the real library).
package com.google.firebase.database;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Repo.parsePath(path));
    }
}
