/*
 * Accepts a BooleanState EventList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BooleanStateEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BooleanStateCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
