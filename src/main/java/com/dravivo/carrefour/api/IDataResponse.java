package com.dravivo.carrefour.api;

/**
 * Result channel of a SaadaAPI call with a single payload. Exactly one of the two methods is
 * called, on the main thread.
 */
public interface IDataResponse<T> {

    void onSuccess(T data);

    void onError(APIResponse error);

}
