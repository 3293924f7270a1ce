package com.fenvabex.utils.permission;

/**
 * Result callback of a permission request (granted or denied permissions).
 */
public interface Action<T> {

    /**
     * For permission requests, T is a list of permission names.
     */
    void onAction(T data);
}
