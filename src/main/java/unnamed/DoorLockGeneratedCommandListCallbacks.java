/*
 * Accepts a DoorLock GeneratedCommandList attribute callback and a long value, and returns at once
 * without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoorLockGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.DoorLockCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
