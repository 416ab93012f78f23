/*
 * Takes a Thermostat ACCoilTemperature attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatACCoilTemperatureNotifier {
    public static void reportAttribute(ChipClusters.ThermostatCluster.ACCoilTemperatureAttributeCallback callback, long value) {
    }
}
