/*
 * Takes a unit testing nullable boolean callback and long id; returns without invoking the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableBooleanReader {
	public static void readNullableBoolean(
			ChipClusters.UnitTestingCluster.NullableBooleanAttributeCallback callback,
			long id) {
	}
}
