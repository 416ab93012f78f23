/*
 * Takes a Thermostat AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ThermostatCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
