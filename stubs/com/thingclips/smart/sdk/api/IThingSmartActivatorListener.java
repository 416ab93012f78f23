// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.api;

import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.PauseStateData;

public interface IThingSmartActivatorListener {
    void onError(String errorCode, String errorMsg);

    void onActiveSuccess(DeviceBean devResp);

    void onStep(String step, Object data);

    void onActivatorStatePauseCallback(PauseStateData pauseStateData);
}
