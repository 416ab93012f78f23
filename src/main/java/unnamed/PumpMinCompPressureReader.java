/*
 * Takes a pump configuration min comp pressure callback and long id; returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMinCompPressureReader {
	public static void readMinCompPressure(
			ChipClusters.PumpConfigurationAndControlCluster.MinCompPressureAttributeCallback callback,
			long id) {
	}
}
