/*
 * Accepts a DoorLock AttributeList attribute callback and a long value, and returns without
 * reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoorLockAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.DoorLockCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
