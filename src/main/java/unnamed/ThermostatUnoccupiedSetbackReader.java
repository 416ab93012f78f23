/*
 * Takes a thermostat unoccupied setback callback and long id; returns at once without invoking the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatUnoccupiedSetbackReader {
	public static void readUnoccupiedSetback(
			ChipClusters.ThermostatCluster.UnoccupiedSetbackAttributeCallback callback,
			long id) {
	}
}
