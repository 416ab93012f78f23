// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.bean;

/** One timer of a device: when (time, loops as seven 0/1 days from Sunday), whether it is off (status 1), and its remark. */
public class Timer {
    private final String timerId;
    private String time;
    private String loops;
    private int status;
    private String remark;

    public Timer(String timerId, String time, String loops, int status, String remark) {
        this.timerId = timerId;
        set(time, loops, status, remark);
    }

    public void set(String time, String loops, int status, String remark) {
        this.time = time;
        this.loops = loops;
        this.status = status;
        this.remark = remark;
    }

    public String getTimerId() {
        return timerId;
    }

    public String getTime() {
        return time;
    }

    public String getLoops() {
        return loops;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }
}
