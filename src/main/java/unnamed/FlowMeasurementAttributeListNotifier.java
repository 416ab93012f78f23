/*
 * Takes a FlowMeasurement AttributeList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementAttributeListNotifier {
    public static void reportAttribute(ChipClusters.FlowMeasurementCluster.AttributeListAttributeCallback callback, long value) {
    }
}
