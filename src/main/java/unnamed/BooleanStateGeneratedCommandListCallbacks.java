/*
 * Accepts a BooleanState GeneratedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BooleanStateGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BooleanStateCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
