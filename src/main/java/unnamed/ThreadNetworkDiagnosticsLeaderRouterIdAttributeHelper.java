/*
 * Accepts a thread network diagnostics leader-router-id callback and a long, and ignores both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsLeaderRouterIdAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThreadNetworkDiagnosticsCluster.LeaderRouterIdAttributeCallback cb, long value) {}
}
