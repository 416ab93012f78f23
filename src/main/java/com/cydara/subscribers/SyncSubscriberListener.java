/*
 * Abstract ProgressSubscriber built without a listener, so listener callbacks are skipped.
 */
package com.cydara.subscribers;

public abstract class SyncSubscriberListener<T> extends ProgressSubscriber<T> {

    public void onComplete() {
        super.onComplete();
    }

    protected SyncSubscriberListener() {
        super(null);
    }
}
