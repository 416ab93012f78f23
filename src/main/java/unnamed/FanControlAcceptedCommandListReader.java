/*
 * Takes a fan control accepted command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FanControlAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.FanControlCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
