// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.hardware.bean;

/** A gateway found on the local network. */
public class HgwBean {
    private String gwId;

    public HgwBean(String gwId) {
        this.gwId = gwId;
    }

    public String getGwId() {
        return gwId;
    }
}
