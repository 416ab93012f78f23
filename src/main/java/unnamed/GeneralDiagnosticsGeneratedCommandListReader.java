/*
 * Static read entry for a general diagnostics generated command list callback and id; returns at
 * once, callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.GeneralDiagnosticsCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
