/*
 * Takes an ElectricalMeasurement EventList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ElectricalMeasurementEventListNotifier {
    public static void reportAttribute(ChipClusters.ElectricalMeasurementCluster.EventListAttributeCallback callback, long value) {
    }
}
