/*
 * Accepts an OnOff EventList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.OnOffCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
