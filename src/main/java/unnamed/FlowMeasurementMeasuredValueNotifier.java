/*
 * Takes a FlowMeasurement MeasuredValue attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.FlowMeasurementCluster.MeasuredValueAttributeCallback callback, long value) {
    }
}
