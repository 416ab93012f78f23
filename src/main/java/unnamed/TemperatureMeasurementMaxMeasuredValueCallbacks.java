/*
 * Accepts a TemperatureMeasurement MaxMeasuredValue attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasurementMaxMeasuredValueCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TemperatureMeasurementCluster.MaxMeasuredValueAttributeCallback callback,
            long remainingCapacity) {
    }
}
