/*
 * Takes a unit testing nullable range restricted int16u callback and long id; the empty body never
 * calls it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableInt16uReader {
	public static void readNullableInt16u(
			ChipClusters.UnitTestingCluster.NullableRangeRestrictedInt16uAttributeCallback callback,
			long id) {
	}
}
