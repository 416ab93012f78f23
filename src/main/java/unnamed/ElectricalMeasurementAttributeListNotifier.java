/*
 * Takes an ElectricalMeasurement AttributeList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ElectricalMeasurementAttributeListNotifier {
    public static void reportAttribute(ChipClusters.ElectricalMeasurementCluster.AttributeListAttributeCallback callback, long value) {
    }
}
