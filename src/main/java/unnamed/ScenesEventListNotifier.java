/*
 * Takes a Scenes EventList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ScenesEventListNotifier {
    public static void reportAttribute(ChipClusters.ScenesCluster.EventListAttributeCallback callback, long value) {
    }
}
