/*
 * Accepts a TemperatureMeasurement AcceptedCommandList attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasurementAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TemperatureMeasurementCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
