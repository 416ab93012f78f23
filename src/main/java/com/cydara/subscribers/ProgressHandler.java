/*
 * Main-looper Handler that turns message code 1 into the listener's onStart, so callers on any
 * thread can fire it. Other codes and a null listener are ignored.
 */
package com.cydara.subscribers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ProgressHandler extends Handler {
    public SubscriberListener listener;

    public ProgressHandler(Looper looper, SubscriberListener listener) {
        super(looper);
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (this.listener != null) {
                    this.listener.onStart();
                }
                break;

                default:
                    break;
        }
    }
}
