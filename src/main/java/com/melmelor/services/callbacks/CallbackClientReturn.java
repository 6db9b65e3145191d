package com.melmelor.services.callbacks;

/**
 * Answer of an SDK call: its result (a user-readable message for the alarm) and whether it
 * succeeded. Delivered on the main thread.
 */
public interface CallbackClientReturn<T> {
    void callbackReturn(T obj, Boolean isSuccess);
}
