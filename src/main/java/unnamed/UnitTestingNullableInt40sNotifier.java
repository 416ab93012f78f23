/*
 * Takes a UnitTesting NullableInt40s attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingNullableInt40sNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.NullableInt40sAttributeCallback callback, long value) {
    }
}
