/*
 * Static read entry for a binary input basic generated command list callback and id; empty body,
 * callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BinaryInputGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.BinaryInputBasicCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
