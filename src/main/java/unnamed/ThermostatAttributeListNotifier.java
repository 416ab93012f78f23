/*
 * Takes a Thermostat AttributeList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatAttributeListNotifier {
    public static void reportAttribute(ChipClusters.ThermostatCluster.AttributeListAttributeCallback callback, long value) {
    }
}
