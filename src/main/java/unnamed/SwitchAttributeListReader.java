/*
 * Takes a switch attribute list callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class SwitchAttributeListReader {
	public static void readAttributeList(
			ChipClusters.SwitchCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
