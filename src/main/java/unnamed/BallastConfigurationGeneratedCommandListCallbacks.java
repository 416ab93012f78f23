/*
 * Accepts a BallastConfiguration GeneratedCommandList attribute callback and a long value, and
 * returns at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BallastConfigurationCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
