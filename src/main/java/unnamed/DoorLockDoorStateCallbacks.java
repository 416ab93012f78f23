/*
 * Accepts a DoorLock DoorState attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoorLockDoorStateCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.DoorLockCluster.DoorStateAttributeCallback callback,
            long remainingCapacity) {
    }
}
