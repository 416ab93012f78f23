/*
 * Takes a network commissioning last network ID callback and long id; the empty body never invokes
 * it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningLastNetworkIdReader {
	public static void readLastNetworkId(
			ChipClusters.NetworkCommissioningCluster.LastNetworkIDAttributeCallback callback,
			long id) {
	}
}
