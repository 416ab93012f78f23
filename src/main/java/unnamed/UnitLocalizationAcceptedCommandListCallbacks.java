/*
 * Accepts a UnitLocalization AcceptedCommandList attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitLocalizationAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitLocalizationCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
