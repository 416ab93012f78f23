/*
 * Accepts a WakeOnLan AttributeList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WakeOnLanAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WakeOnLanCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
