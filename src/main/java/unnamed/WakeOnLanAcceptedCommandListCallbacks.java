/*
 * Accepts a WakeOnLan AcceptedCommandList attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WakeOnLanAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WakeOnLanCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
