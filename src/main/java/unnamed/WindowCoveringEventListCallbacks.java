/*
 * Accepts a WindowCovering EventList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WindowCoveringCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
