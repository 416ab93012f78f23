/*
 * Takes an Actions cluster EventList attribute callback and a long, and returns without using
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ActionsEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ActionsCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
