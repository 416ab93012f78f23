/*
 * Accepts a WindowCovering CurrentPositionLiftPercentage attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringCurrentPositionLiftPercentageCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WindowCoveringCluster.CurrentPositionLiftPercentageAttributeCallback callback,
            long remainingCapacity) {
    }
}
