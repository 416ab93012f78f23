/*
 * Takes a multicast transmit count callback and a long; neither is invoked nor stored.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiPacketMulticastTxCountHandler {
  public static void attachCallback(ChipClusters.WiFiNetworkDiagnosticsCluster.PacketMulticastTxCountAttributeCallback callback, long target) { }
}
