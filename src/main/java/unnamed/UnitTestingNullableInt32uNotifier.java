/*
 * Takes a UnitTesting NullableInt32u attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt32uNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.NullableInt32uAttributeCallback callback, long value) {
    }
}
