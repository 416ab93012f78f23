/*
 * Takes a RelativeHumidityMeasurement MeasuredValue attribute callback and a long, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.RelativeHumidityMeasurementCluster.MeasuredValueAttributeCallback callback, long value) {
    }
}
