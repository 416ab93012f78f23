/*
 * Takes a unit testing nullable range restricted int8u callback and long id; the empty body
 * returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableInt8uReader {
	public static void readNullableInt8u(
			ChipClusters.UnitTestingCluster.NullableRangeRestrictedInt8uAttributeCallback callback,
			long id) {
	}
}
