package com.dravivo.carrefour.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope whose "data" is a JSON array of T. The list is null when the reply has no "data".
 */
public class APIResponseList<T> extends APIResponse {

    @SerializedName("data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }

}
