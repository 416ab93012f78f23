/*
 * Takes a binding accepted command list callback and long id; the empty body returns without
 * calling the callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BindingAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.BindingCluster.AcceptedCommandListAttributeCallback callback, long id) {
	}
}
