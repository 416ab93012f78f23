/*
 * Accepts a DoorLock EventList attribute callback and a long value, and returns without reading
 * either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoorLockEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.DoorLockCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
