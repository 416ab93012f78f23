/*
 * Accepts a Groups AcceptedCommandList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupsAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.GroupsCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
