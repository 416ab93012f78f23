/*
 * Takes a TemperatureMeasurement MeasuredValue attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TemperatureMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.TemperatureMeasurementCluster.MeasuredValueAttributeCallback callback, long value) {
    }
}
