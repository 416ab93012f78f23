/*
 * Takes a general diagnostics event list callback and long id; returns immediately without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class GeneralDiagnosticsEventListReader {
	public static void readEventList(
			ChipClusters.GeneralDiagnosticsCluster.EventListAttributeCallback callback, long id) {
	}
}
