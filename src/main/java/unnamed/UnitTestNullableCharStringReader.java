/*
 * Takes a unit testing nullable char string callback and long id; the empty body never calls the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableCharStringReader {
	public static void readNullableCharString(
			ChipClusters.UnitTestingCluster.NullableCharStringAttributeCallback callback, long id) {
	}
}
