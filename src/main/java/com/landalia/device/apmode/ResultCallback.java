/*
 * Callback for a device configuration run that reports its start, each failure or success for a
 * device id with a count, and any thrown error.
 */
package com.landalia.device.apmode;

public interface ResultCallback {
    void onStart();
    void onFailure(String deviceId, int count);
    void onSuccess(String deviceId, int count);
    void onError(Throwable throwable);
}
