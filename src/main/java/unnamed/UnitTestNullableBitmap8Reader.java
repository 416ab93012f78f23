/*
 * Takes a unit testing nullable bitmap8 callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableBitmap8Reader {
	public static void readNullableBitmap8(
			ChipClusters.UnitTestingCluster.NullableBitmap8AttributeCallback callback, long id) {
	}
}
