/*
 * Takes a color control attribute list callback and id; returns immediately without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlAttributeListReader {
	public static void readAttributeList(
			ChipClusters.ColorControlCluster.AttributeListAttributeCallback callback, long id) {
	}
}
