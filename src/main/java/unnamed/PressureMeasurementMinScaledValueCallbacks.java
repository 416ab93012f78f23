/*
 * Accepts a PressureMeasurement MinScaledValue attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PressureMeasurementMinScaledValueCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PressureMeasurementCluster.MinScaledValueAttributeCallback callback,
            long remainingCapacity) {
    }
}
