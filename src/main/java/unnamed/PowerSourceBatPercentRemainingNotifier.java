/*
 * Takes a PowerSource BatPercentRemaining attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceBatPercentRemainingNotifier {
    public static void reportAttribute(ChipClusters.PowerSourceCluster.BatPercentRemainingAttributeCallback callback, long value) {
    }
}
