/*
 * Accepts a WakeOnLan GeneratedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WakeOnLanGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WakeOnLanCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
