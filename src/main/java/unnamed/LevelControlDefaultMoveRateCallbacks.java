/*
 * Accepts a LevelControl DefaultMoveRate attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlDefaultMoveRateCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.LevelControlCluster.DefaultMoveRateAttributeCallback callback,
            long remainingCapacity) {
    }
}
