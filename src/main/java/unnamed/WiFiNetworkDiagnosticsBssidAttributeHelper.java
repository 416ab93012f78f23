/*
 * Accepts a WiFi network diagnostics BSSID callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsBssidAttributeHelper {
  public static void notifyValue(
      ChipClusters.WiFiNetworkDiagnosticsCluster.BssidAttributeCallback cb, long value) {}
}
