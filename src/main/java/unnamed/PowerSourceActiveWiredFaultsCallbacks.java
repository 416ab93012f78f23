/*
 * Accepts a PowerSource ActiveWiredFaults attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceActiveWiredFaultsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PowerSourceCluster.ActiveWiredFaultsAttributeCallback callback,
            long remainingCapacity) {
    }
}
