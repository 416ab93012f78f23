/*
 * Takes an account login attribute list callback and long id; the empty body returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccountLoginAttributeListReader {
	public static void readAttributeList(
			ChipClusters.AccountLoginCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
