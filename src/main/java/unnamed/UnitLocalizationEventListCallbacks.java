/*
 * Accepts a UnitLocalization EventList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitLocalizationEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitLocalizationCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
