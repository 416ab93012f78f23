/*
 * Accepts a LevelControl EventList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.LevelControlCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
