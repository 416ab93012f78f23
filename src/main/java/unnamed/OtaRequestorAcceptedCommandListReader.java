/*
 * Static read entry for an OTA software update requestor accepted command list callback and id;
 * empty body, callback never called.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaRequestorAcceptedCommandListReader {
	public static void readAcceptedCommandList(
			ChipClusters.OtaSoftwareUpdateRequestorCluster.AcceptedCommandListAttributeCallback callback,
			long id) {
	}
}
