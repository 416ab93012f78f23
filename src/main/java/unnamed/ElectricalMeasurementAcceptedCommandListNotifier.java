/*
 * Takes an ElectricalMeasurement AcceptedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ElectricalMeasurementAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ElectricalMeasurementCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
