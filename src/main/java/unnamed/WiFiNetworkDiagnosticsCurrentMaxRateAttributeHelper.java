/*
 * Accepts a WiFi network diagnostics current-max-rate callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsCurrentMaxRateAttributeHelper {
  public static void notifyValue(
      ChipClusters.WiFiNetworkDiagnosticsCluster.CurrentMaxRateAttributeCallback cb, long value) {}
}
