/*
 * Takes a network commissioning networks callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class NetworkCommissioningNetworksReader {
	public static void readNetworks(
			ChipClusters.NetworkCommissioningCluster.NetworksAttributeCallback callback,
			long id) {
	}
}
