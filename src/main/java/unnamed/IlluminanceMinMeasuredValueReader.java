/*
 * Takes an illuminance measurement min measured value callback and long id; the empty body never
 * calls it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceMinMeasuredValueReader {
	public static void readMinMeasuredValue(
			ChipClusters.IlluminanceMeasurementCluster.MinMeasuredValueAttributeCallback callback,
			long id) {
	}
}
