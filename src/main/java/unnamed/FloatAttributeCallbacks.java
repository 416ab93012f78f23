/*
 * Accepts a float attribute callback and a long value, and returns without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FloatAttributeCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.FloatAttributeCallback callback,
            long remainingCapacity) {
    }
}
