/*
 * Takes a UnitTesting EventList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestingEventListNotifier {
    public static void reportAttribute(ChipClusters.UnitTestingCluster.EventListAttributeCallback callback, long value) {
    }
}
