// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.camera.sdk.callback;

import com.thingclips.smart.android.camera.sdk.bean.ThingDoorBellCallModel;
import com.thingclips.smart.sdk.bean.DeviceBean;

/** Hears of the calls that the doorbells in the user's homes make. */
public abstract class ThingSmartDoorBellObserver {
    public abstract void doorBellCallDidReceivedFromDevice(ThingDoorBellCallModel callModel, DeviceBean deviceBean);
}
