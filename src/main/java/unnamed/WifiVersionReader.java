/*
 * Takes a WiFi network diagnostics WiFi version callback and long id; the empty body never calls
 * it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WifiVersionReader {
	public static void readWifiVersion(
			ChipClusters.WiFiNetworkDiagnosticsCluster.WiFiVersionAttributeCallback callback,
			long id) {
	}
}
