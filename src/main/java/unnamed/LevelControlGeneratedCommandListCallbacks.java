/*
 * Accepts a LevelControl GeneratedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LevelControlGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.LevelControlCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
