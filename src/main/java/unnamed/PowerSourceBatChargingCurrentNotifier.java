/*
 * Takes a PowerSource BatChargingCurrent attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceBatChargingCurrentNotifier {
    public static void reportAttribute(ChipClusters.PowerSourceCluster.BatChargingCurrentAttributeCallback callback, long value) {
    }
}
