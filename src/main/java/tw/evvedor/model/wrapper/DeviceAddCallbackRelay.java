/*
 * Adapts a relay-settings callback into a device-add callback. When the relay settings request
 * finishes, the device-add event stored at construction is passed to the device-add handler. A
 * null handler makes the relay do nothing.
 */
package tw.evvedor.model.wrapper;

import tw.selvitro.model.http.BackendRestCmdModel.DeviceAddCallbackEvent;
import tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread;
import tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingGetCallbackHandleInUIThread;
import tw.selvitro.model.http.BackendRestCmdModel.RelaysSettingGetCallbackEvent;

class DeviceAddCallbackRelay implements IRelaysSettingGetCallbackHandleInUIThread {
    private final IDeviceAddCallbackHandleInUIThread handler;
    private final DeviceAddCallbackEvent callbackEvent;

    public DeviceAddCallbackRelay(IDeviceAddCallbackHandleInUIThread handler, DeviceAddCallbackEvent callbackEvent) {
        this.handler = handler;
        this.callbackEvent = callbackEvent;
    }

    @Override
    public void onFinished(RelaysSettingGetCallbackEvent event) {
        if(handler != null) {
            handler.onFinished(callbackEvent);
        }
    }
}
