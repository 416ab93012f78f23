/*
 * Takes an InvokeCallback and returns at once without calling anything on it.
 */
package unnamed;

import chip.devicecontroller.InvokeCallback;

public abstract class InvokeCallbackHelper {
    public static void ignoreInvokeCallback(
            InvokeCallback callback) {
    }
}
