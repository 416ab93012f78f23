/*
 * Takes a UnitTesting GeneratedCommandList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
