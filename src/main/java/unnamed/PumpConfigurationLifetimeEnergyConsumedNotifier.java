/*
 * Takes a PumpConfigurationAndControl LifetimeEnergyConsumed attribute callback and a long value,
 * and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationLifetimeEnergyConsumedNotifier {
    public static void reportAttribute(ChipClusters.PumpConfigurationAndControlCluster.LifetimeEnergyConsumedAttributeCallback callback, long value) {
    }
}
