/*
 * Accepts a WindowCovering CurrentPositionTilt attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringCurrentPositionTiltCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WindowCoveringCluster.CurrentPositionTiltAttributeCallback callback,
            long remainingCapacity) {
    }
}
