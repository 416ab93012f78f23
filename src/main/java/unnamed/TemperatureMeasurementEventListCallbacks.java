/*
 * Accepts a TemperatureMeasurement EventList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasurementEventListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TemperatureMeasurementCluster.EventListAttributeCallback callback,
            long remainingCapacity) {
    }
}
