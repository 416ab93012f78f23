/*
 * Takes a Thread network diagnostics route table callback and id; the empty body returns
 * immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadRouteTableReader {
	public static void readRouteTable(
			ChipClusters.ThreadNetworkDiagnosticsCluster.RouteTableAttributeCallback callback,
			long id) {
	}
}
