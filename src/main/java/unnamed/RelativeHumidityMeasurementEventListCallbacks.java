/*
 * Accepts a RelativeHumidityMeasurement EventList attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMeasurementEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.RelativeHumidityMeasurementCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
