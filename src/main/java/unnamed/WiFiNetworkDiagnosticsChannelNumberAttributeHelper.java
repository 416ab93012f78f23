/*
 * Accepts a WiFi network diagnostics channel-number callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsChannelNumberAttributeHelper {
  public static void notifyValue(
      ChipClusters.WiFiNetworkDiagnosticsCluster.ChannelNumberAttributeCallback cb, long value) {}
}
