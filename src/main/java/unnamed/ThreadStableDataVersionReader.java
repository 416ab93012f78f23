/*
 * Takes a Thread network diagnostics stable data version callback and long id; the empty body
 * never invokes it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadStableDataVersionReader {
	public static void readStableDataVersion(
			ChipClusters.ThreadNetworkDiagnosticsCluster.StableDataVersionAttributeCallback callback,
			long id) {
	}
}
