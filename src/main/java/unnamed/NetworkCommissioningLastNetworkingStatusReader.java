/*
 * Static read entry for a network commissioning last networking status callback and id; returns at
 * once, callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningLastNetworkingStatusReader {
	public static void readLastNetworkingStatus(
			ChipClusters.NetworkCommissioningCluster.LastNetworkingStatusAttributeCallback callback,
			long id) {
	}
}
