/*
 * Accepts a FlowMeasurement AcceptedCommandList attribute callback and a long value, and returns
 * at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.FlowMeasurementCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
