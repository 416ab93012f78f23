/*
 * Takes a unit testing nullable range restricted int8s callback and long id; returns without
 * invoking the callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableInt8sReader {
	public static void readNullableInt8s(
			ChipClusters.UnitTestingCluster.NullableRangeRestrictedInt8sAttributeCallback callback,
			long id) {
	}
}
