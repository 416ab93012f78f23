/*
 * Takes a PumpConfigurationAndControl Capacity attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationCapacityNotifier {
    public static void reportAttribute(ChipClusters.PumpConfigurationAndControlCluster.CapacityAttributeCallback callback, long value) {
    }
}
