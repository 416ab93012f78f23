/*
 * Accepts a PowerSource ActiveBatFaults attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceActiveBatFaultsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PowerSourceCluster.ActiveBatFaultsAttributeCallback callback,
            long remainingCapacity) {
    }
}
