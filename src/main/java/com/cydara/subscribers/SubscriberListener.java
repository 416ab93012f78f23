/*
 * Callbacks a request reports to: start, error code with cause, result.
 */
package com.cydara.subscribers;

public interface SubscriberListener<T> {
    void onStart();
    void onError(String retCode, Throwable ex);

    void onNext(T t);
}
