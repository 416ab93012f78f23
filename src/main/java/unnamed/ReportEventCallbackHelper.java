/*
 * Takes a ReportEventCallback and returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ReportEventCallback;

public abstract class ReportEventCallbackHelper {
    public static void reportEvent(ReportEventCallback callback) {
    }
}
