/*
 * Takes an OTA software update provider event list callback and id; returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaProviderEventListReader {
	public static void readEventList(
			ChipClusters.OtaSoftwareUpdateProviderCluster.EventListAttributeCallback callback,
			long id) {
	}
}
