/*
 * Accepts a UnitTesting NullableInt24s attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt24sCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitTestingCluster.NullableInt24sAttributeCallback callback,
            long remainingCapacity) {
    }
}
