/*
 * Static read entry for a target navigator accepted command list callback and id; empty body,
 * callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TargetNavigatorAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.TargetNavigatorCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
