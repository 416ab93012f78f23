/*
 * Takes a PowerSource BatTimeRemaining attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceBatTimeRemainingNotifier {
    public static void reportAttribute(ChipClusters.PowerSourceCluster.BatTimeRemainingAttributeCallback callback, long value) {
    }
}
