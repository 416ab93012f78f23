/*
 * Takes a media input attribute list callback and id; returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaInputAttributeListReader {
	public static void readAttributeList(
			ChipClusters.MediaInputCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
