/*
 * Takes a partition id attribute callback and a long, returning without using either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadDiagnosticsPartitionIdHandler {
  public static void attachCallback(ChipClusters.ThreadNetworkDiagnosticsCluster.PartitionIdAttributeCallback callback, long target) { }
}
