/*
 * Takes a switch generated command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SwitchGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.SwitchCluster.GeneratedCommandListAttributeCallback callback, long id) {
	}
}
