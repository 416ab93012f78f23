/*
 * Static read entry for a general diagnostics active radio faults callback and id; empty body,
 * callback never invoked.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsActiveRadioFaultsReader {
	public static void readActiveRadioFaults(
			ChipClusters.GeneralDiagnosticsCluster.ActiveRadioFaultsAttributeCallback callback,
			long id) {
	}
}
