/*
 * Takes a UnitTesting AttributeList attribute callback and a long, and returns without invoking
 * it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingAttributeListNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.AttributeListAttributeCallback callback, long value) {
    }
}
