/*
 * Accepts a unicast receive count callback and a long, and returns without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiPacketUnicastRxCountHandler {
  public static void attachCallback(ChipClusters.WiFiNetworkDiagnosticsCluster.PacketUnicastRxCountAttributeCallback callback, long target) { }
}
