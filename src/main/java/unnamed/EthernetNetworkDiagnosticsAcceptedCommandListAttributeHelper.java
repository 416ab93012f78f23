/*
 * Accepts an ethernet network diagnostics accepted-command-list callback and a long, and ignores
 * both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class EthernetNetworkDiagnosticsAcceptedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.EthernetNetworkDiagnosticsCluster.AcceptedCommandListAttributeCallback cb,
      long value) {}
}
