// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.home.sdk.builder;

import com.thingclips.smart.sdk.api.IThingSmartCameraActivatorListener;

/** Pairs a camera that reads a QR code holding the Wi-Fi network and the token. */
public class ThingCameraActivatorBuilder {
    private String ssid;
    private String password;
    private String token;
    private IThingSmartCameraActivatorListener listener;

    public ThingCameraActivatorBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public ThingCameraActivatorBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ThingCameraActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ThingCameraActivatorBuilder setListener(IThingSmartCameraActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public IThingSmartCameraActivatorListener getListener() {
        return listener;
    }
}
