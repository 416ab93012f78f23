/*
 * Takes a pump configuration max speed callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMaxSpeedReader {
	public static void readMaxSpeed(
			ChipClusters.PumpConfigurationAndControlCluster.MaxSpeedAttributeCallback callback,
			long id) {
	}
}
