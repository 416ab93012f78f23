/*
 * Takes a PowerSource BatTimeToFullCharge attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceBatTimeToFullChargeNotifier {
    public static void reportAttribute(ChipClusters.PowerSourceCluster.BatTimeToFullChargeAttributeCallback callback, long value) {
    }
}
