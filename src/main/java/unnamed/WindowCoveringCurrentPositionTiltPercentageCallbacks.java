/*
 * Accepts a WindowCovering CurrentPositionTiltPercentage attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringCurrentPositionTiltPercentageCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WindowCoveringCluster.CurrentPositionTiltPercentageAttributeCallback callback,
            long remainingCapacity) {
    }
}
