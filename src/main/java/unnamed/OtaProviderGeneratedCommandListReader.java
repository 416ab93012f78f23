/*
 * Static read entry for an OTA software update provider generated command list callback and id;
 * returns at once, callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaProviderGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.OtaSoftwareUpdateProviderCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
