/*
 * Takes a fan control generated command list callback and long id; returns at once, callback never
 * called.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FanControlGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.FanControlCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
