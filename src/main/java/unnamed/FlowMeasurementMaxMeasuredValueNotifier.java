/*
 * Takes a FlowMeasurement MaxMeasuredValue attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementMaxMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.FlowMeasurementCluster.MaxMeasuredValueAttributeCallback callback, long value) {
    }
}
