/*
 * Takes a keypad input accepted command list callback and long id; returns without invoking the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class KeypadInputAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.KeypadInputCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
