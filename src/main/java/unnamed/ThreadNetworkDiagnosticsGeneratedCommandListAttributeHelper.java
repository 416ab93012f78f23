/*
 * Accepts a thread network diagnostics generated-command-list callback and a long, and ignores
 * both.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkDiagnosticsGeneratedCommandListAttributeHelper {
  public static void notifyValue(
      ChipClusters.ThreadNetworkDiagnosticsCluster.GeneratedCommandListAttributeCallback cb,
      long value) {}
}
