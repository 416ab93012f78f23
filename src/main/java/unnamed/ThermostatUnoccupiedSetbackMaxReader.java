/*
 * Takes a thermostat unoccupied setback max callback and long id; returns immediately without
 * invoking the callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatUnoccupiedSetbackMaxReader {
	public static void readUnoccupiedSetbackMax(
			ChipClusters.ThermostatCluster.UnoccupiedSetbackMaxAttributeCallback callback,
			long id) {
	}
}
