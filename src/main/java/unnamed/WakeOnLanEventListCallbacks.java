/*
 * Accepts a WakeOnLan EventList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WakeOnLanEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.WakeOnLanCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
