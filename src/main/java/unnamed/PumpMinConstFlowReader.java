/*
 * Takes a pump configuration min const flow callback and long id; the empty body never calls it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpMinConstFlowReader {
	public static void readMinConstFlow(
			ChipClusters.PumpConfigurationAndControlCluster.MinConstFlowAttributeCallback callback,
			long id) {
	}
}
