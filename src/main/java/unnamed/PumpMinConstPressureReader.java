/*
 * Takes a pump configuration min const pressure callback and long id; returns at once, callback
 * unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMinConstPressureReader {
	public static void readMinConstPressure(
			ChipClusters.PumpConfigurationAndControlCluster.MinConstPressureAttributeCallback callback,
			long id) {
	}
}
