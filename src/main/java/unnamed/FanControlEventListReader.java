/*
 * Takes a fan control event list callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FanControlEventListReader {
	public static void readEventList(
			ChipClusters.FanControlCluster.EventListAttributeCallback callback, long id) {
	}
}
