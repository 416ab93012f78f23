/*
 * Accepts a GroupKeyManagement GroupKeyMap attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupKeyManagementGroupKeyMapCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.GroupKeyManagementCluster.GroupKeyMapAttributeCallback callback,
            long remainingCapacity) {
    }
}
