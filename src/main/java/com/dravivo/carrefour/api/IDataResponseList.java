package com.dravivo.carrefour.api;

import java.util.List;

/**
 * Result channel of a SaadaAPI call whose payload is a list. Exactly one of the two methods is
 * called, on the main thread.
 */
public interface IDataResponseList<T> {

    void onSuccess(List<T> data);

    void onError(APIResponse error);

}
