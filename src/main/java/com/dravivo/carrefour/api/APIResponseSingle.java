package com.dravivo.carrefour.api;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope whose "data" is a single object of type T.
 */
public class APIResponseSingle<T> extends APIResponse {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

}
