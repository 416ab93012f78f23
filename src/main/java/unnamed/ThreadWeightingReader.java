/*
 * Takes a Thread network diagnostics weighting callback and id; returns at once, callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadWeightingReader {
	public static void readWeighting(ChipClusters.ThreadNetworkDiagnosticsCluster.WeightingAttributeCallback callback,
			long id) {
	}
}
