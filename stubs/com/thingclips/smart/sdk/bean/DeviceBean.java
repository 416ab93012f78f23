// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/** A device in a home, with its data points (dps) keyed by id. */
public class DeviceBean {
    private String devId;
    private String uuid;
    private String name;
    private String productId;
    private String ip;
    private String timezoneId;
    private boolean isOnline;
    private Map<String, Object> dps = new HashMap<>();
    private Map<String, Object> skills = new HashMap<>();

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getIp() {
        return ip;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public Map<String, Object> getSkills() {
        return skills;
    }
}
