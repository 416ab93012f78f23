// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.bean.message;

/** A message a device reported; this stand-in's devices report none. */
public class MessageBean {
    private String attachPics;
    private String dateTime;
    private String msgTypeContent;
    private long time;

    public String getAttachPics() {
        return attachPics;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMsgTypeContent() {
        return msgTypeContent;
    }

    public long getTime() {
        return time;
    }
}
