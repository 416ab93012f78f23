/*
 * Takes an AP connect listener and a status string, and returns without using either one.
 */
package unnamed;

import com.thingclips.smart.home.sdk.api.config.IApConnectListener;

public abstract class ApConnectListenerHelper {
    public static void ignoreApConnectStatus(
            IApConnectListener listener,
            String status) {
    }
}
