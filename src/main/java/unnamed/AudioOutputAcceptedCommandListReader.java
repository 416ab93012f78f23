/*
 * Takes an audio output accepted command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AudioOutputAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.AudioOutputCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
