/*
 * Takes a keypad input attribute list callback and id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class KeypadInputAttributeListReader {
	public static void readAttributeList(
			ChipClusters.KeypadInputCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
