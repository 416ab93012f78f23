/*
 * Takes a UnitTesting ListFabricScoped attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingListFabricScopedNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.ListFabricScopedAttributeCallback callback, long value) {
    }
}
