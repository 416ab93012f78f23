/*
 * Takes a media input generated command list callback and long id; returns without calling the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaInputGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.MediaInputCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
