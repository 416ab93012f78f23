/*
 * Takes a UnitTesting NullableInt40u attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt40uNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.NullableInt40uAttributeCallback callback, long value) {
    }
}
