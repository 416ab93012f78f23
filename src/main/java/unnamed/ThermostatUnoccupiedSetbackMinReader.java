/*
 * Takes a thermostat unoccupied setback min callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThermostatUnoccupiedSetbackMinReader {
	public static void readUnoccupiedSetbackMin(
			ChipClusters.ThermostatCluster.UnoccupiedSetbackMinAttributeCallback callback,
			long id) {
	}
}
