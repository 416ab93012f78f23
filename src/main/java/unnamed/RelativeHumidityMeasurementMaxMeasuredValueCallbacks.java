/*
 * Accepts a RelativeHumidityMeasurement MaxMeasuredValue attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMeasurementMaxMeasuredValueCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.RelativeHumidityMeasurementCluster.MaxMeasuredValueAttributeCallback callback,
            long remainingCapacity) {
    }
}
