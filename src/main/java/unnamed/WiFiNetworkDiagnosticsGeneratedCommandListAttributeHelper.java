/*
 * Accepts a WiFi network diagnostics generated-command-list callback and a long, and ignores both
 * of them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.WiFiNetworkDiagnosticsCluster.GeneratedCommandListAttributeCallback cb,
      long value) {}
}
