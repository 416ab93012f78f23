/*
 * Takes a descriptor generated command list callback and long id; the empty body returns without
 * calling the callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.DescriptorCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
