/*
 * Accepts a TemperatureMeasurement AttributeList attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasurementAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TemperatureMeasurementCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
