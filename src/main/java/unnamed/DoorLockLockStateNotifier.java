/*
 * Takes a DoorLock LockState attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DoorLockLockStateNotifier {
    public static void reportAttribute(ChipClusters.DoorLockCluster.LockStateAttributeCallback callback, long value) {
    }
}
