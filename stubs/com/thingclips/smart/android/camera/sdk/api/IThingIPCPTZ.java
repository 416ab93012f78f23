// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.camera.sdk.api;

import com.thingclips.smart.sdk.api.IResultCallback;

public interface IThingIPCPTZ {
    boolean querySupportByDPCode(String dpCode);

    void publishDps(String dpCode, Object value, IResultCallback callback);
}
