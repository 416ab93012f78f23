/*
 * Accepts a BallastConfiguration EventList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BallastConfigurationCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
