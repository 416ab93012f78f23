/*
 * Takes a Thread network diagnostics routing role callback and id; returns without calling the
 * callback.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadRoutingRoleReader {
	public static void readRoutingRole(
			ChipClusters.ThreadNetworkDiagnosticsCluster.RoutingRoleAttributeCallback callback,
			long id) {
	}
}
