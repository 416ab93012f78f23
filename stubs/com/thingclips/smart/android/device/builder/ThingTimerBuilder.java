// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.device.builder;

import com.thingclips.smart.android.device.enums.TimerDeviceTypeEnum;

/** A timer to add or update: actions is a JSON object with the "dps" to set and the "time" (HH:mm). */
public class ThingTimerBuilder {
    private final Builder b;

    private ThingTimerBuilder(Builder b) {
        this.b = b;
    }

    public String actions() {
        return b.actions;
    }

    public String getTaskName() {
        return b.taskName;
    }

    public String getDevId() {
        return b.devId;
    }

    public long getTimerId() {
        return b.timerId;
    }

    public String getLoops() {
        return b.loops;
    }

    public String getAliasName() {
        return b.aliasName;
    }

    public int getStatus() {
        return b.status;
    }

    public static class Builder {
        private String taskName;
        private String devId;
        private long timerId;
        private String actions;
        private String loops;
        private String aliasName;
        private int status;

        public Builder taskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        public Builder devId(String devId) {
            this.devId = devId;
            return this;
        }

        public Builder timerId(long timerId) {
            this.timerId = timerId;
            return this;
        }

        public Builder actions(String actions) {
            this.actions = actions;
            return this;
        }

        /** Only device timers exist here. */
        public Builder deviceType(TimerDeviceTypeEnum deviceType) {
            return this;
        }

        public Builder loops(String loops) {
            this.loops = loops;
            return this;
        }

        public Builder aliasName(String aliasName) {
            this.aliasName = aliasName;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        /** Nothing here sends pushes when a timer runs. */
        public Builder appPush(boolean appPush) {
            return this;
        }

        public ThingTimerBuilder build() {
            return new ThingTimerBuilder(this);
        }
    }
}
