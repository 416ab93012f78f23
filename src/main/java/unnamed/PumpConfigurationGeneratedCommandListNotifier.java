/*
 * Takes a PumpConfigurationAndControl GeneratedCommandList attribute callback and a long value,
 * and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.PumpConfigurationAndControlCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
