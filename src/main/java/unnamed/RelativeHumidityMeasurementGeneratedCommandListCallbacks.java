/*
 * Accepts a RelativeHumidityMeasurement GeneratedCommandList attribute callback and a long value,
 * and returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMeasurementGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.RelativeHumidityMeasurementCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
