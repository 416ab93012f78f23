/*
 * Takes a WiFi network diagnostics packet unicast tx count callback and long id; returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WifiPacketUnicastTxCountReader {
	public static void readPacketUnicastTxCount(
			ChipClusters.WiFiNetworkDiagnosticsCluster.PacketUnicastTxCountAttributeCallback callback,
			long id) {
	}
}
