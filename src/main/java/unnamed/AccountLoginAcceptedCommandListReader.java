/*
 * Static read entry taking an account login accepted command list callback and id; returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccountLoginAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.AccountLoginCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
