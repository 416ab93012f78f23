/*
 * Takes a WiFi network diagnostics security type callback and long id; returns immediately,
 * callback unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WifiSecurityTypeReader {
	public static void readSecurityType(
			ChipClusters.WiFiNetworkDiagnosticsCluster.SecurityTypeAttributeCallback callback,
			long id) {
	}
}
