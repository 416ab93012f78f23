/*
 * Takes a RelativeHumidityMeasurement MinMeasuredValue attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class RelativeHumidityMinMeasuredValueNotifier {
    public static void reportAttribute(ChipClusters.RelativeHumidityMeasurementCluster.MinMeasuredValueAttributeCallback callback, long value) {
    }
}
