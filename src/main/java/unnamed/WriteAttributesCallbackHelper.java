/*
 * Accepts a WriteAttributesCallback and returns immediately, never invoking any method on it.
 */
package unnamed;

import chip.devicecontroller.WriteAttributesCallback;

public abstract class WriteAttributesCallbackHelper {
    public static void ignoreWriteAttributesCallback(
            WriteAttributesCallback callback) {
    }
}
