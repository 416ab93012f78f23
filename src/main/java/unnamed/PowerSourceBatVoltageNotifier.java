/*
 * Takes a PowerSource BatVoltage attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceBatVoltageNotifier {
    public static void reportAttribute(ChipClusters.PowerSourceCluster.BatVoltageAttributeCallback callback, long value) {
    }
}
