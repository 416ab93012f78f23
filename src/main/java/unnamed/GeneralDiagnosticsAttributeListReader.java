/*
 * Takes a general diagnostics attribute list callback and long id; the empty body returns without
 * calling it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsAttributeListReader {
	public static void readAttributeList(
			ChipClusters.GeneralDiagnosticsCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
