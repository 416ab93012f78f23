/*
 * Accepts an overrun count callback and a long; the empty body leaves both unused.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WiFiDiagnosticsOverrunCountHandler {
  public static void attachCallback(ChipClusters.WiFiNetworkDiagnosticsCluster.OverrunCountAttributeCallback callback, long target) { }
}
