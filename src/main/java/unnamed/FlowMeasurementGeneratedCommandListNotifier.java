/*
 * Takes a FlowMeasurement GeneratedCommandList attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.FlowMeasurementCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
