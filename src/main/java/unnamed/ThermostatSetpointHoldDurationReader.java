/*
 * Takes a thermostat temperature setpoint hold duration callback and long id; the empty body
 * returns without calling it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatSetpointHoldDurationReader {
	public static void readSetpointHoldDuration(
			ChipClusters.ThermostatCluster.TemperatureSetpointHoldDurationAttributeCallback callback,
			long id) {
	}
}
