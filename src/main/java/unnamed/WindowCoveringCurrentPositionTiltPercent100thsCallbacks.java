/*
 * Accepts a WindowCovering CurrentPositionTiltPercent100ths attribute callback and a long value,
 * and returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringCurrentPositionTiltPercent100thsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WindowCoveringCluster.CurrentPositionTiltPercent100thsAttributeCallback callback,
            long remainingCapacity) {
    }
}
