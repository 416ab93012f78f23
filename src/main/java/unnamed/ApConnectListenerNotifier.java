/*
 * Groups static notification hooks for an optimized AP-connect listener. There is one hook per
 * stage or outcome of a connection, and each takes the listener plus that event's data, such as a
 * step number, an error code, a device bean or a string. Every body is empty, so each call returns
 * at once and the listener is never reached.
 */
package unnamed;

import com.thingclips.smart.home.sdk.api.config.IOptimizedApConnectListener;
import com.thingclips.smart.sdk.bean.DeviceBean;

public abstract class ApConnectListenerNotifier {
    public static void notifyStep(IOptimizedApConnectListener listener, int step) {
    }

    public static void notifyStart(IOptimizedApConnectListener listener) {
    }

    public static void notifyError(IOptimizedApConnectListener listener, int errorCode) {
    }

    public static void notifyComplete(IOptimizedApConnectListener listener) {
    }

    public static void notifyDeviceFound(IOptimizedApConnectListener listener, DeviceBean deviceBean) {
    }

    public static void notifyTokenReceived(IOptimizedApConnectListener listener, String token) {
    }

    public static void notifyDeviceIdReceived(IOptimizedApConnectListener listener, String deviceId) {
    }

    public static void notifyFailure(IOptimizedApConnectListener listener, int errorCode, String message) {
    }
}
