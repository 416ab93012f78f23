/*
 * Accepts a GroupKeyManagement GroupTable attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupKeyManagementGroupTableCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.GroupKeyManagementCluster.GroupTableAttributeCallback callback,
            long remainingCapacity) {
    }
}
