/*
 * Accepts a PressureMeasurement ScaledValue attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PressureMeasurementScaledValueCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PressureMeasurementCluster.ScaledValueAttributeCallback callback,
            long remainingCapacity) {
    }
}
