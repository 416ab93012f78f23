/*
 * Takes a pressure measurement attribute list callback and long id; returns without calling the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PressureMeasurementAttributeListReader {
	public static void readAttributeList(
			ChipClusters.PressureMeasurementCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
