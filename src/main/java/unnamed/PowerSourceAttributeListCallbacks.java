/*
 * Accepts a PowerSource AttributeList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PowerSourceCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
