package com.tutk.kalaymodule.error;

/**
 * Result of a request: errorCode is 0 on success.
 */
public interface ErrorsCallback {
    void getErrors(int requestId, int errorCode);
}
