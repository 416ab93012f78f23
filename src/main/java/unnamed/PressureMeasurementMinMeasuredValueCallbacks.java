/*
 * Accepts a PressureMeasurement MinMeasuredValue attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PressureMeasurementMinMeasuredValueCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.PressureMeasurementCluster.MinMeasuredValueAttributeCallback callback,
            long remainingCapacity) {
    }
}
