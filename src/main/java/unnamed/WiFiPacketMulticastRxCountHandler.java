/*
 * Receives a multicast receive count callback plus a long, doing nothing with either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiPacketMulticastRxCountHandler {
  public static void attachCallback(ChipClusters.WiFiNetworkDiagnosticsCluster.PacketMulticastRxCountAttributeCallback callback, long target) { }
}
