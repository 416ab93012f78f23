/*
 * Accepts a Groups AttributeList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GroupsAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.GroupsCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
