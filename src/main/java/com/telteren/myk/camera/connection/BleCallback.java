/*
 * Callback contract that delivers either a typed result or an error message.
 */
package com.telteren.myk.camera.connection;

public interface BleCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
