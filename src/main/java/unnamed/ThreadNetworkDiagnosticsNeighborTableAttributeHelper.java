/*
 * Accepts a thread network diagnostics neighbor-table callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsNeighborTableAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThreadNetworkDiagnosticsCluster.NeighborTableAttributeCallback cb, long value) {}
}
