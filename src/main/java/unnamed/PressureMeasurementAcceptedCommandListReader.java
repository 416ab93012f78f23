/*
 * Static read entry for a pressure measurement accepted command list callback and id; empty body,
 * callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PressureMeasurementAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.PressureMeasurementCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
