/*
 * Takes a switch event list callback and id; returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SwitchEventListReader {
	public static void readEventList(
			ChipClusters.SwitchCluster.EventListAttributeCallback callback,
			long id) {
	}
}
