package com.melmelor.services.callbacks;

/**
 * Called when fall detection detects a fall, before the SDK sends the alarm itself.
 */
public interface CallbackDrop {
    void callbackReturn();
}
