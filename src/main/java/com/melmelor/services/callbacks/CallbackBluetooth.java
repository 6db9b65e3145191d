package com.melmelor.services.callbacks;

/**
 * Called on the main thread each time the paired Bluetooth button is pressed.
 */
public interface CallbackBluetooth {
    void callbackReturn();
}
