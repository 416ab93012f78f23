/*
 * Static read entry taking an access control generated command list callback and id; empty body,
 * callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AccessControlGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.AccessControlCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
