// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.home.sdk.bean;

/** The other side of a share: its id (memeberId) and that user's account name. */
public class SharedUserInfoBean {
    private final long memeberId;
    private final String userName;

    public SharedUserInfoBean(long memeberId, String userName) {
        this.memeberId = memeberId;
        this.userName = userName;
    }

    public long getMemeberId() {
        return memeberId;
    }

    public String getUserName() {
        return userName;
    }
}
