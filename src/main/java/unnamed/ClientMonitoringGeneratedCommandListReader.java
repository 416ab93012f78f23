/*
 * Static read entry for a client monitoring generated command list callback and id; returns at
 * once, callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ClientMonitoringGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.ClientMonitoringCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
