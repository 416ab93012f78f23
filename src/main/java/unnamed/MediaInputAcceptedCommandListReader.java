/*
 * Takes a media input accepted command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaInputAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.MediaInputCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
