package com.fenvabex.utils.permission;

import android.content.Context;

/**
 * Explains to the user why permissions are needed before they are asked again.
 */
public interface Rationale<T> {

    /**
     * Implementations answer through executor: execute() asks the system, cancel() ends the
     * request denied.
     */
    void showRationale(Context context, T data, RequestExecutor executor);
}
