/*
 * Takes a color control accepted command list callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.ColorControlCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
