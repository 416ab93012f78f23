/*
 * Takes an integer attribute callback and long id; the body is empty.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IntegerAttributeReader {
	public static void readIntegerAttribute(ChipClusters.IntegerAttributeCallback callback,
			long id) {
	}
}
