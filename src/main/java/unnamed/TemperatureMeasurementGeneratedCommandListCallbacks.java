/*
 * Accepts a TemperatureMeasurement GeneratedCommandList attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasurementGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TemperatureMeasurementCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
