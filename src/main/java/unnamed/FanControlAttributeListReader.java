/*
 * Takes a fan control attribute list callback and id; the method returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class FanControlAttributeListReader {
	public static void readAttributeList(
			ChipClusters.FanControlCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
