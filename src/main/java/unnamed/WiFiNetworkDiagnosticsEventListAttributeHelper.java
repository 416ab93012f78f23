/*
 * Accepts a WiFi network diagnostics event-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiNetworkDiagnosticsEventListAttributeHelper {
  public static void notifyValue(
      ChipClusters.WiFiNetworkDiagnosticsCluster.EventListAttributeCallback cb, long value) {}
}
