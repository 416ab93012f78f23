/*
 * Accepts a LevelControl OffTransitionTime attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlOffTransitionTimeCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.LevelControlCluster.OffTransitionTimeAttributeCallback callback,
            long remainingCapacity) {
    }
}
