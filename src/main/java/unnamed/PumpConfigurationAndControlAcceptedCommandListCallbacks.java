/*
 * Accepts a PumpConfigurationAndControl AcceptedCommandList attribute callback and a long value,
 * and returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationAndControlAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PumpConfigurationAndControlCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
