/*
 * Takes an audio output attribute list callback and id; the method body is empty.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AudioOutputAttributeListReader {
	public static void readAttributeList(
			ChipClusters.AudioOutputCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
