/*
 * Accepts a FixedLabel GeneratedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FixedLabelGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.FixedLabelCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
