/*
 * Accepts a BooleanState AcceptedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BooleanStateAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BooleanStateCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
