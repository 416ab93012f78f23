// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.tuyasmart.camera.devicecontrol.model;

/** Pan-tilt directions; the camera's "ptz_control" data point takes the direction's number. */
public enum PTZDirection {
    UP, DOWN, LEFT, RIGHT;

    public String getDpValue() {
        return String.valueOf(ordinal());
    }
}
