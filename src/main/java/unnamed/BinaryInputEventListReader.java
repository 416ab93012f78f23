/*
 * Takes a binary input basic event list callback and long id; returns immediately without invoking
 * it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BinaryInputEventListReader {
	public static void readEventList(
			ChipClusters.BinaryInputBasicCluster.EventListAttributeCallback callback,
			long id) {
	}
}
