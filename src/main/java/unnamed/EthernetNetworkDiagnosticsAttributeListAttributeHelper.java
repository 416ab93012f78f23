/*
 * Accepts an ethernet network diagnostics attribute-list callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetNetworkDiagnosticsAttributeListAttributeHelper {
  public static void notifyValue(
      ChipClusters.EthernetNetworkDiagnosticsCluster.AttributeListAttributeCallback cb, long value) {}
}
