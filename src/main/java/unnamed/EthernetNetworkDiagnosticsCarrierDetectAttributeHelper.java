/*
 * Accepts an ethernet network diagnostics carrier-detect callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetNetworkDiagnosticsCarrierDetectAttributeHelper {
  public static void notifyValue(
      ChipClusters.EthernetNetworkDiagnosticsCluster.CarrierDetectAttributeCallback cb, long value) {}
}
