/*
 * Takes a descriptor parts list callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class DescriptorPartsListReader {
	public static void readPartsList(ChipClusters.DescriptorCluster.PartsListAttributeCallback callback,
			long id) {
	}
}
