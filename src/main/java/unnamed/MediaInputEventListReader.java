/*
 * Takes a media input event list callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaInputEventListReader {
	public static void readEventList(
			ChipClusters.MediaInputCluster.EventListAttributeCallback callback, long id) {
	}
}
