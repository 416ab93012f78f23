/*
 * Takes a WiFi network diagnostics RSSI callback and id; the body is empty.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WifiRssiReader {
	public static void readRssi(
			ChipClusters.WiFiNetworkDiagnosticsCluster.RssiAttributeCallback callback, long id) {
	}
}
