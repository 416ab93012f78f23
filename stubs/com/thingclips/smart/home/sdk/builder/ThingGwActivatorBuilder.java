// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.home.sdk.builder;

import android.content.Context;

import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.sdk.api.IThingSmartActivatorListener;

/** Pairs a wired gateway found on the local network into the home that the token was issued for. */
public class ThingGwActivatorBuilder {
    private String token;
    private HgwBean hgwBean;
    private IThingSmartActivatorListener listener;

    public ThingGwActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    /** Pairing here ends at once, so no timeout is kept. */
    public ThingGwActivatorBuilder setTimeOut(long timeOut) {
        return this;
    }

    public ThingGwActivatorBuilder setContext(Context context) {
        return this;
    }

    public ThingGwActivatorBuilder setHgwBean(HgwBean hgwBean) {
        this.hgwBean = hgwBean;
        return this;
    }

    public ThingGwActivatorBuilder setListener(IThingSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getToken() {
        return token;
    }

    public HgwBean getHgwBean() {
        return hgwBean;
    }

    public IThingSmartActivatorListener getListener() {
        return listener;
    }
}
