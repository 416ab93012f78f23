package com.landalia.device.shake;

import com.landalia.device.entity.LocalDevice;

/** Events of one LAN scan: start, each device found, the end, or an error. */
public abstract class ShakeListener {

    public void onStart() {
    }

    public void onNext(LocalDevice device) {
    }

    public void onCompleted() {
    }

    public void onError(Throwable error) {
    }
}
