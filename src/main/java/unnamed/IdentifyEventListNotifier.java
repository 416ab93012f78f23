/*
 * Takes an Identify EventList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IdentifyEventListNotifier {
    public static void reportAttribute(ChipClusters.IdentifyCluster.EventListAttributeCallback callback, long value) {
    }
}
