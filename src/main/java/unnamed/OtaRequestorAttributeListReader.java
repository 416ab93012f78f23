/*
 * Takes an OTA software update requestor attribute list callback and long id; the empty body
 * returns immediately.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OtaRequestorAttributeListReader {
	public static void readAttributeList(
			ChipClusters.OtaSoftwareUpdateRequestorCluster.AttributeListAttributeCallback callback,
			long id) {
	}
}
