/*
 * Accepts a RelativeHumidityMeasurement AttributeList attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMeasurementAttributeListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.RelativeHumidityMeasurementCluster.AttributeListAttributeCallback callback,
            long remainingCapacity) {
    }
}
