/*
 * Accepts a FixedLabel LabelList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FixedLabelLabelListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.FixedLabelCluster.LabelListAttributeCallback callback,
            long remainingCapacity) {
    }
}
