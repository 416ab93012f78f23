/*
 * Takes a unit testing nullable enum16 callback and long id; returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class UnitTestNullableEnum16Reader {
	public static void readNullableEnum16(
			ChipClusters.UnitTestingCluster.NullableEnum16AttributeCallback callback, long id) {
	}
}
