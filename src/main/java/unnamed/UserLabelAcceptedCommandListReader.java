/*
 * Takes a user label accepted command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UserLabelAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.UserLabelCluster.AcceptedCommandListAttributeCallback callback, long id) {
	}
}
