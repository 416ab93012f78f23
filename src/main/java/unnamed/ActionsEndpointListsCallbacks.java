/*
 * Takes an Actions cluster EndpointLists attribute callback and a long, and returns without using
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ActionsEndpointListsCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ActionsCluster.EndpointListsAttributeCallback callback,
            long remainingCapacity) {
    }
}
