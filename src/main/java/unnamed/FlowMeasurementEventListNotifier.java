/*
 * Takes a FlowMeasurement EventList attribute callback and a long, and returns without invoking
 * it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FlowMeasurementEventListNotifier {
    public static void reportAttribute(ChipClusters.FlowMeasurementCluster.EventListAttributeCallback callback, long value) {
    }
}
