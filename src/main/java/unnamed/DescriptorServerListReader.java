/*
 * Takes a descriptor server list callback and long id; returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorServerListReader {
	public static void readServerList(
			ChipClusters.DescriptorCluster.ServerListAttributeCallback callback, long id) {
	}
}
