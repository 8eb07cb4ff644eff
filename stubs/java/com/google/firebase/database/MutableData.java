// Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and replaces (stubs/, not the real library).
package com.google.firebase.database;

public final class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.toObject(value, valueType);
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toTree(value, System.currentTimeMillis());
    }
}
