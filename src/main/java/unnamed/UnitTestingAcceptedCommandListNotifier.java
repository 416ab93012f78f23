/*
 * Takes a UnitTesting AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
