/*
 * Accepts a UnitTesting NullableInt24u attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt24uCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.UnitTestingCluster.NullableInt24uAttributeCallback callback,
            long remainingCapacity) {
    }
}
