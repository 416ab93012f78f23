/*
 * Accepts a UnitLocalization GeneratedCommandList attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitLocalizationGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitLocalizationCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
