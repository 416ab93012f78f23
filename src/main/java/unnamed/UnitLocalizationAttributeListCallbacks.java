/*
 * Accepts a UnitLocalization AttributeList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitLocalizationAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitLocalizationCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
