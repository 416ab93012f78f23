/*
 * Static read entry for an occupancy sensing accepted command list callback and id; empty body,
 * callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OccupancySensingAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.OccupancySensingCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
