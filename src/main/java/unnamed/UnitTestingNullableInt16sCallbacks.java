/*
 * Accepts a UnitTesting NullableInt16s attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt16sCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitTestingCluster.NullableInt16sAttributeCallback callback,
            long remainingCapacity) {
    }
}
