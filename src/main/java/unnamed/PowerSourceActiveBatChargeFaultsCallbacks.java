/*
 * Accepts a PowerSource ActiveBatChargeFaults attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceActiveBatChargeFaultsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PowerSourceCluster.ActiveBatChargeFaultsAttributeCallback callback,
            long remainingCapacity) {
    }
}
