/*
 * Takes a TemperatureMeasurement MinMeasuredValue attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMinMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.TemperatureMeasurementCluster.MinMeasuredValueAttributeCallback callback, long value) {
    }
}
