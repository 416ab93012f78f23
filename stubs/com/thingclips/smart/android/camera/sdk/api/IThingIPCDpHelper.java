// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.camera.sdk.api;

import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;

public interface IThingIPCDpHelper {
    void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback);
}
